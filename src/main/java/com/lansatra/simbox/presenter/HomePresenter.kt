package com.lansatra.simbox.presenter

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.business.subscription.event.EventSubscriptionExpired
import com.lansatra.simbox.business.subscription.util.UserSubscriptionUtil
import com.lansatra.simbox.business.update.bean.VersionRes
import com.lansatra.simbox.business.update.event.EventAppUpdate
import com.lansatra.simbox.business.update.util.UpdateUtil
import com.lansatra.simbox.contants.Constants
import com.lansatra.simbox.contants.KeyCode
import com.lansatra.simbox.databases.SQL
import com.lansatra.simbox.events.FireGlobalEvent
import com.lansatra.simbox.events.OnDeviceRefresh
import com.lansatra.simbox.events.OnUnReadCall
import com.lansatra.simbox.events.OnUnReadMsg
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.view.activity.HomeActivity
import com.lansatra.simbox.view.activity.UserServiceActivity
import com.lansatra.simbox.view.activity.VerCodeActivity
import com.lansatra.simbox.weex.module.CallBack
import com.lansatra.simbox.weex.module.WXCacheModule
import com.lansatra.simbox.weex.module.WXOperationModule
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.json.JSONObject

/**
 * Presenter of the home screen: unread badges, logout requests, the app update and the network
 * state shown on the tabs.
 */
class HomePresenter : RxPresenter<HomeActivity>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusUtil.register(this)
        UserSubscriptionUtil.queryUserServices(null)
    }

    override fun onDestroy() {
        EventBusUtil.unregister(this)
        super.onDestroy()
    }

    fun onEventMainThread(onUnReadCall: OnUnReadCall) {
        queryUnReadDialCount()
    }

    fun onEventMainThread(onUnReadMsg: OnUnReadMsg) {
        queryUnReadMsgCount()
    }

    /**
     * A box's service runs out: the reminder dialog at most once a day, and a notification that
     * opens the user's services.
     */
    fun onEventMainThread(event: EventSubscriptionExpired) {
        val activity = view ?: return
        if (!UserSubscriptionUtil.checkMarkSubscriptionDialogShow()) {
            UserSubscriptionUtil.saveMarkSubscriptionDialogShow()
            activity.showSubscriptionNotifyDialog(event.reminder.baseImei, activity.getString(R.string.subscription_is_comming_expired_content))
        }
        UserSubscriptionUtil.showUserSubscriptionNotification(activity, Intent(activity, UserServiceActivity::class.java))
    }

    /**
     * The services of each box are fetched at the start and again whenever the device list
     * changes, so that calls and SMS are checked against them.
     */
    fun onEventMainThread(onDeviceRefresh: OnDeviceRefresh) {
        UserSubscriptionUtil.queryUserServices(null)
    }

    /**
     * The server announces an app update (forced or not): the update server is asked, and a newer
     * version is offered in the update dialog.
     */
    fun onEventMainThread(event: EventAppUpdate) {
        UpdateUtil.checkAppUpdate(object : Observer<VersionRes> {
            override fun onSubscribe(d: Disposable) {
                addSubscribe(d)
            }

            override fun onNext(t: VersionRes) {
                if (!t.isLastVersion) view?.showUpdateDialog(event.isForce, t)
            }

            override fun onError(e: Throwable) {
                Timber.d("HomePresenter_checkAppUpdate_onError = ${e.message}")
            }

            override fun onComplete() {}
        })
    }

    /**
     * Leaving the dialing tab marks its missed calls as seen.
     */
    fun updateReadPhone() {
        WXCacheModule().updateTable("dialHistory", JSONObject("""{"isRead":1}"""), "isRead=0", object : CallBack {
            override fun invoke(data: Any?) {
                queryUnReadDialCount()
            }
        })
    }

    fun queryUnReadMsgCount() {
        val cardStatus = view?.cardStatus ?: return
        WXCacheModule().querySQL(SQL.MESSAGE_HISTORY.messageUnRead(cardStatus), object : CallBack {
            override fun invoke(data: Any?) {
                @Suppress("UNCHECKED_CAST")
                val list = data as List<Map<String, String>>
                view?.runOnUiThread { view?.updateUnReadMmsCount(list) }
            }
        })
    }

    fun queryUnReadDialCount() {
        val cardStatus = view?.cardStatus ?: return
        WXCacheModule().querySQL(SQL.DIALING_HISTORY.dialUnRead(cardStatus), object : CallBack {
            override fun invoke(data: Any?) {
                @Suppress("UNCHECKED_CAST")
                val list = data as List<Map<String, String>>
                view?.runOnUiThread { view?.updateUnReadDialCount(list) }
            }
        })
    }

    /**
     * "goLogin" logs out to the login screen; "goPassword" logs out and asks for an SMS code to
     * reset the password.
     */
    fun processLogout(type: String?) {
        val activity = view ?: return
        val countryCode = DataTransfer.getUserInfo().countryCode
        val number = DataTransfer.getUserInfo().userCode
        WXOperationModule().logout(activity)
        if (type == "goPassword") {
            activity.startActivity(Intent(activity, VerCodeActivity::class.java).apply {
                putExtra(VerCodeActivity.TYPE, VerCodeActivity.TYPE_RESET_PWD_WHEN_LOGOUT)
                putExtra("countryCode", countryCode)
                putExtra("number", number)
            })
        }
    }

    fun downloadAndInstall(versionRes: VersionRes) {
        if (UpdateUtil.isDownloading() == true) {
            ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().getString(R.string.downloading_update))
            return
        }
        UpdateUtil.downloadAndInstalling(versionRes)
    }

    /**
     * Reads the current network and tells the tabs' exception views about it.
     */
    fun updateNetworkByClick() {
        val cm = SimboxApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        Constants.CURRENT_NETWORK_STATE = when {
            info == null || !info.isConnected -> Constants.NETWORK_TYPE_NOT_REACHABLE
            info.type == ConnectivityManager.TYPE_WIFI -> Constants.NETWORK_TYPE_WLAN
            else -> Constants.NETWORK_TYPE_VIA_WWAN
        }
        EventBusUtil.post(FireGlobalEvent(KeyCode.KEY_NETWORK_CHANGE))
    }
}
