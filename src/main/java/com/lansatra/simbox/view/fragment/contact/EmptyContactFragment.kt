/*
 * Shows the empty-contacts screen and lets the user import the device's contacts, open the
 * add-contact screen, or move to the chat list once contacts exist. initView builds the progress
 * dialog, binds the empty view through the base helper and wires the click handlers. The
 * local-import click asks for confirmation, then requests the contacts permissions, and hands the
 * import to the presenter only when they are granted. showLoading, hideLoading and showContent are
 * public hooks that are not called here. The progress dialog they drive is what isLoading reads,
 * so onResume does not switch screens while the spinner is up.
 */
package com.lansatra.simbox.view.fragment.contact

import android.Manifest
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lansatra.simbox.R
import com.lansatra.simbox.databases.DbHelper3
import com.lansatra.simbox.mvp.BaseMvpFragment
import com.lansatra.simbox.presenter.EmptyContactsPresenter
import com.lansatra.simbox.util.SettingUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.view.activity.OperContactActivity
import com.lansatra.simbox.view.custom.EmptyView
import com.lansatra.simbox.widget.RxDialogSureCancel
import com.tbruyelle.rxpermissions2.RxPermissions
import de.greenrobot.event.EventBus
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.contacts_empty.*

class EmptyContactFragment : BaseMvpFragment<EmptyContactFragment, EmptyContactsPresenter>() {

    internal var mRxPermissions: RxPermissions? = null
    internal var mProgressDialog: ProgressDialog? = null

    // True only while the progress dialog exists and is on screen; onResume uses it to avoid
    // leaving this screen during an import.
    val isLoading: Boolean
        get() = mProgressDialog != null && mProgressDialog!!.isShowing

    override fun tellMeLayout(): Int = R.layout.contacts_empty

    override fun getPresenterClass(): Class<EmptyContactsPresenter> {
        return EmptyContactsPresenter::class.java
    }


    override fun initView(savedState: Bundle?) {
        // This must run first, because setDialogMessage dereferences mProgressDialog with !!
        // whenever it shows the dialog.
        initProgressDialog()
        initView()
        initEvent()
    }

    override fun needToolBar(): Boolean {
        return false
    }


    fun initView() {
        // activity!! throws if the fragment is not attached when this runs.
        mRxPermissions = RxPermissions(activity!!)
        getVaryViewHelper()?.bindView(mLvEmptyContact)
        getVaryViewHelper()?.emptyView?.changeType(EmptyView.Type.EMPTY_CONTACTS)
        getVaryViewHelper()?.showEmptyView()
    }

    override fun initEvent() {
        getVaryViewHelper()?.emptyView?.processContacts(object : View.OnClickListener {
            override fun onClick(v: View?) {
                localSyncContact()
            }
        })
        ivAddContact.setOnClickListener {
            activity?.apply {
                startActivity(Intent(context, OperContactActivity::class.java))
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Contacts already exist, so leave the empty screen for the chat list
        if (!isLoading) {
            // The count is compared as text, so only the exact string "0" keeps the user on this
            // empty screen; any other value posts the switch to the chat list.
            if (DbHelper3.getInstance().getTableNum("groupContact") != "0") {
                EventBus.getDefault().post(FragmentsAvailable.FragmentSwitch(FragmentsAvailable.CHAT_LIST))
            }
        }
    }


    fun showError(msg: String) {
        if (!activity!!.isFinishing) {

            ToastUtils.makeToastOnUIShort(msg)
        }
    }

    fun localSyncContact() {
        Timber.d("localSyncContact")
        val dialog = RxDialogSureCancel(this.activity)
        dialog.setContent(getString(R.string.ask_local_contact))
        dialog.title = ""
        dialog.sureView.setOnClickListener {
            dialog.dismiss()
            if (mRxPermissions != null) {
                // requestEachCombined gives one result for all three permissions, and that result
                // is granted only if every one of them is granted.
                val localP = mRxPermissions!!.requestEachCombined(Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_CONTACTS)
                localP?.subscribe(Consumer { permission ->
                    if (permission.granted) {
                        mPresenter?.onLocalSync()
                    } else if (!permission.shouldShowRequestPermissionRationale) {
                        showContactPermission()
                    }
                })
            }
        }
        dialog.cancelView.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun showContactPermission() {
        val dialog = RxDialogSureCancel(this.activity)
        dialog.setContent(getString(R.string.content_contacts_unavailable))
        dialog.title = getString(R.string.title_contacts_permission_unavailable)
        dialog.cancel = getString(R.string.cancel)
        dialog.sure = getString(R.string.open_immediately)
        dialog.sureView.setOnClickListener {
            dialog.dismiss()
            // Sends the user to this app's detail page in the system settings, where the
            // permissions can be enabled by hand.
            SettingUtil.goAppDetailSettingIntent(activity)
        }
        dialog.cancelView.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    fun netSyncContact() {
        Timber.d("netSyncContact")
        mPresenter?.onRemoteSync()
    }

    fun addContact() {
        Timber.d("addContact")
        // The presenter is told about the new contact before OperContactActivity is started.
        mPresenter?.onMakeContact()
        activity?.apply {
            startActivity(Intent(context, OperContactActivity::class.java))
        }
    }


    private fun initProgressDialog() {
        this.mProgressDialog = ProgressDialog(this.context)
        mProgressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        this.mProgressDialog!!.setCancelable(false)
        this.mProgressDialog!!.setCanceledOnTouchOutside(false)
    }

    fun showLoading(contactPerson: Int) {
        // Switches to the UI thread so callers on other threads can update the dialog. If the
        // fragment is detached, activity is null and nothing happens.
        activity?.runOnUiThread {
            this.setDialogMessage(contactPerson, true)
        }
    }

    private fun setDialogMessage(contactPerson: Int, show: Boolean) {
        // Any dialog on screen is cancelled first, then its message is reset and it is shown
        // again. For example, showLoading(6000) shows sync_contacts_more, while exactly 5000 shows
        // sync_contacts.
        this.hideLoading()
        if (mProgressDialog != null) {
            if (contactPerson > 5000) {
                this.mProgressDialog!!.setMessage(getString(R.string.sync_contacts_more))
            } else {
                this.mProgressDialog!!.setMessage(getString(R.string.sync_contacts))
            }
        }
        if (show) {
            if (!this.mProgressDialog!!.isShowing) {
                this.mProgressDialog!!.show()
            }
        }
    }

    fun showContent() {
        // Posts the same switch event that onResume sends when contacts already exist.
        EventBus.getDefault().post(FragmentsAvailable.FragmentSwitch(FragmentsAvailable.CHAT_LIST))
    }

    fun hideLoading() {
        if (mProgressDialog != null) {
            if (mProgressDialog!!.isShowing) {
                // cancel closes the dialog, so isLoading becomes false again.
                mProgressDialog!!.cancel()
            }
        }
    }

    companion object {
        val TAG = "EmptyContactFragment"
    }

}
