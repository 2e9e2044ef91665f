/*
 * Drives local contact sync for the empty-contacts screen. onLocalSync reads a per-user flag in
 * shared preferences to choose between two paths: a full import of the device's contacts through
 * ContactsDataLoader, or an incremental update through a new MainContactsPresenter. The full
 * import runs on an io thread and reports progress to the attached view. On success it shows the
 * content and has the MainContactsPresenter save contact ids and versions. The resulting
 * disposable is handed to addSubscribe.
 */
package com.lansatra.simbox.presenter

import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.loader.ContactsDataLoader
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.view.fragment.contact.EmptyContactFragment
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class EmptyContactsPresenter : RxPresenter<EmptyContactFragment>() {
    private var mainContactsPresenter: MainContactsPresenter? = null
    /**
     * Set only through setProgressNumber; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mProgressNumber: ProgressNumber
    private var count = 0

    companion object {
        val TAG = "EmptyContactsPresenter"
    }

    fun setProgressNumber(mProgressNumber: ProgressNumber) {
        this.mProgressNumber = mProgressNumber
    }

    fun onMakeContact() {
    }

    fun onLocalSync() {
        val contactsDataLoader = ContactsDataLoader.getInstance()
        // When the loader counts zero contacts, nothing is imported and the flag stays unwritten,
        // so a later call that finds contacts still does the full import.
        if (contactsDataLoader.allCounts == 0) {
            return
        }
        val userName = SharedPreferencesUtils.getString(SimboxApp.getInstance(), "user_name", "")
       // A fresh instance is made on every call, and insertContact's success callback uses it, so
       // it must be assigned before either branch below runs.
       mainContactsPresenter = MainContactsPresenter()
        // The first load for a user imports all contacts; later loads only apply changes
        if (SharedPreferencesUtils.isContain(SimboxApp.getInstance(), "$userName&isContactLoaded")) {
            // The key joins the stored user name with "&isContactLoaded", so user "alice" gets
            // "alice&isContactLoaded" and each user is tracked separately.
            if (!SharedPreferencesUtils.getBoolean(SimboxApp.getInstance(), "$userName&isContactLoaded", false)) {
                insertContact()
                // insertContact only subscribes and returns, so this flag is written before the
                // background load has finished.
                SharedPreferencesUtils.putBoolean(SimboxApp.getInstance(), "$userName&isContactLoaded", true)
            } else {
                mainContactsPresenter!!.modifyContacts()
            }

        } else {
          insertContact()
            SharedPreferencesUtils.putBoolean(SimboxApp.getInstance(), "$userName&isContactLoaded", true)
        }
    }

    fun onRemoteSync() {
    }

    private fun insertContact() {
        // Shows -1 before the total is known; the io block below calls showLoading again with the
        // real count. view!! throws if no view is attached.
        view!!.showLoading(-1)
        val disposable = Observable.create(ObservableOnSubscribe<Boolean> { e ->
            val contactsDataLoader = ContactsDataLoader.getInstance()
            val allCounts = contactsDataLoader.getAllCounts()

            // Runs on the io thread because of subscribeOn(Schedulers.io()).
            view!!.showLoading(allCounts)
            e.onNext(ContactsDataLoader.getInstance().loadContacts())
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ aBoolean ->
                    if (aBoolean) {
                        if (view  != null) {
                            view!!.hideLoading()
                            view!!.showContent()
                            // Ids and versions are saved only for a true result with a view
                            // attached; a false result just hides the loading indicator.
                            mainContactsPresenter!!.saveLocalContactIdAndVersion()
                        }
                    } else if (view  != null) {
                        view!!.hideLoading()
                    }
                }, { throwable ->
                    if (view  != null) {
                        view!!.hideLoading()
                        // Falls back to toString() when the throwable has no message.
                        view!!.showError(throwable.message ?: throwable.toString())
                    }
                }) { }
        addSubscribe(disposable)
    }

}
