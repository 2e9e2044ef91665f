/*
 * Loads one contact for the detail screen and chains its related data into the view: getContact
 * shows the entity, then photos, tags, card info and mark state follow in that order, each only
 * while a view is attached. The black-list and mark toggles change the repository first and then
 * re-read the state to refresh the view. Bulk black-list add and remove check connectivity, show a
 * loading state and call BlackService with observers whose subscriptions go through addSubscribe,
 * reloading the contact's numbers on success.
 */
package com.lansatra.simbox.presenter

import android.text.TextUtils

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.business.blacklist.service.BlackService
import com.lansatra.simbox.databases.DbHelper3
import com.lansatra.simbox.entity.CardInfoEntity
import com.lansatra.simbox.entity.DeviceEntity
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.repository.ContactRepository
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.util.WifiUtil
import com.lansatra.simbox.view.activity.ContactDetail2Activity

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class DetailContactsPresenter : RxPresenter<ContactDetail2Activity>() {

    /**
     * Row id of the last contact that getContact found; it stays unchanged when the lookup returns
     * null.
     */
    var id: Int = 0

    /**
     * Nothing is loaded when no view is attached or the repository has no entity for id.
     */
    fun getContact(id: Int) {
        view?.let {
            val ne = ContactRepository.getInstance().getContactEntity(id)
            ne?.let { entity ->
                view?.showContact(entity)
                getPhotos(id)
                this.id = id
            }
        }

    }

    private fun getPhotos(rowId: Int) {
        view?.let {
            val list = ContactRepository.getInstance().getPhotos(rowId)
            Timber.d("list $list")
            view?.showPhotos(list)
            getTags(rowId)
        }
    }

    /**
     * Joins tag names with commas, e.g. Work and Home build "Work,Home," and cutting the trailing
     * comma leaves "Work,Home"; an empty or null list yields an empty string, and showTags is
     * still called.
     */
    private fun getTags(rowId: Int) {
        view?.let {
            val buffer = StringBuffer()
            val list = ContactRepository.getInstance().getTags(rowId)
            if (list != null && !list.isEmpty()) {

                val array = arrayOfNulls<String>(list!!.size)
                for (i in 0 until list!!.size) {
                    array[i] = list!![i].tagName
                    buffer.append(array[i] + ",")
                }
            }

            var show = buffer.toString()
            if (!TextUtils.isEmpty(show)) {
                if (show.contains(",")) {
                    show = show.substring(0, buffer.toString().length - 1)
                }
            }
            // Card info and mark state are loaded at the end of the chain that getContact starts.
            view?.showTags(list, show)
            getCardInfo()
            getMark(rowId)
        }
    }


    /**
     * Returns every stored DeviceEntity row; it is not part of the getContact chain.
     */
    fun getDevice(): List<DeviceEntity>? {
        return DbHelper3.getInstance()!!.search(DeviceEntity::class.java)
    }

    /**
     * The view is updated only for a non-empty card list, so an empty table leaves the current
     * display as it is.
     */
    private fun getCardInfo() {
        val list = DbHelper3.getInstance()!!.search(CardInfoEntity::class.java)
        if (view != null && list != null && !list.isEmpty()) {
            view?.showCardInfo(list)
        }
    }

    /**
     * switchBlack flips the state, so two calls restore it; getBlack then shows the new value.
     */
    fun setBlack(rowId: Int) {
        ContactRepository.getInstance().switchBlack(rowId)
        getBlack(rowId)
    }

    fun getBlack(rowId: Int): Boolean {
        val isBlack = ContactRepository.getInstance().isBlack(rowId)
        view?.let {
            view?.showBlack(isBlack)
        }
        return isBlack
    }

    fun setMark(rowId: Int) {
        ContactRepository.getInstance().addMark(rowId)
        getMark(rowId)
    }

    fun delateMark(rowId: Int) {
        ContactRepository.getInstance().cancelMark(rowId)
        getMark(rowId)
    }

    /**
     * showMark takes no argument; the repository flag is returned even when no view is attached.
     */
    fun getMark(rowId: Int): Boolean {
        val isMark = ContactRepository.getInstance().isMark(rowId)
        view?.let {
            view?.showMark()
        }
        return isMark
    }

    /**
     * Removes the contact from the repository only; the view is not refreshed here.
     */
    fun delate(rowId: Int, imsi: String) {
        ContactRepository.getInstance().deleteContact(rowId, imsi)
    }

    /**
     * Without a connection the user gets a toast and no loading indicator is shown, so that path
     * needs no hideLoading.
     */
    fun addAllNumbersToBlacklist(numList: List<String>, mRowId: Int) {

        if (!WifiUtil.isNetworkConnected(SimboxApp.getInstance())) {
            ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().applicationContext.getString(R.string.blacklist_add_without_net))
            return
        }
        view?.showLoading()
        BlackService.save(numList, object : Observer<Boolean> {
            // On success, the view reloads the numbers for mRowId and a success toast is shown.
            override fun onNext(result: Boolean) {
                view?.getAllNumbers(mRowId)
                ToastUtils.showShort(R.string.add_black_success)
            }

            override fun onComplete() {
                view?.hideLoading()
            }

            // The disposable goes to addSubscribe, which ties the request to the presenter's
            // subscription handling.
            override fun onSubscribe(d: Disposable) {
                addSubscribe(d)
            }

            // Errors show the same text as the no-network case and clear the loading state here,
            // because onComplete does not follow an error.
            override fun onError(e: Throwable) {
                ToastUtils.showShort(R.string.blacklist_add_without_net)
                Timber.e(e.message)
                view?.hideLoading()
            }
        })
    }

    /**
     * Same flow as addAllNumbersToBlacklist but calls BlackService.delete, with its own
     * no-network, success and failure messages.
     */
    fun removeAllNumbersToBlacklist(numList: List<String>, mRowId: Int) {

        if (!WifiUtil.isNetworkConnected(SimboxApp.getInstance())) {
            ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().applicationContext.getString(R.string.blacklist_remove_without_net))
            return
        }
        view?.showLoading()
        BlackService.delete(numList, object : Observer<Boolean> {
            override fun onNext(result: Boolean) {
                view?.getAllNumbers(mRowId)
                ToastUtils.showShort(R.string.remove_black_success)
            }

            override fun onComplete() {
                view?.hideLoading()
            }

            override fun onSubscribe(d: Disposable) {
                addSubscribe(d)
            }

            override fun onError(e: Throwable) {
                ToastUtils.showShort(R.string.remove_black_failure)
                Timber.e(e.message)
                view?.hideLoading()
            }
        })
    }


}
