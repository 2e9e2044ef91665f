/*
 * Gates an outgoing call behind a fixed series of checks and, when all of them pass, opens
 * CallActivity for the number in the given map. checkAndCall wraps the checks in a one-item
 * Observable, so nothing runs until it is subscribed, and every subscription repeats the checks
 * and their side effects. The emitted Boolean is true only when the call screen was started. Each
 * failing check emits false, mostly after a toast or a permission prompt.
 */
package com.lansatra.simbox.business.linphone

import android.Manifest
import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.text.TextUtils

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.business.common.util.RxUtil
import com.lansatra.simbox.business.subscription.util.UserSubscriptionUtil
import com.lansatra.simbox.util.PermissionManager
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.util.SipPhoneUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.view.activity.CallActivity

import io.reactivex.Observable

object SimCallManager {
    /**
     * Reads only the keys phone_imsi and phone_num from the map. The checks run in order
     * (subscription, audio permission, GSM call, Linphone state, number), and the first one that
     * fails stops the rest.
     */
    fun checkAndCall(activity: FragmentActivity,map: HashMap<String, String>): Observable<Boolean> {
        val done = Observable.just(1)
                .map {
                    //检查有没有订阅
                if (!UserSubscriptionUtil.isUserHasSubscription(map.get("phone_imsi"), activity)) {
                    return@map false
                }
                //检查录音权限
                if (!PermissionManager.hasPermission(activity, Manifest.permission.RECORD_AUDIO)) {
                    // The request is asynchronous: false is emitted at once and no call is placed
                    // even if the user then grants access, so the caller has to invoke
                    // checkAndCall again.
                    PermissionManager.requestAudio(activity, object : PermissionManager.PermissionCallBack {
                        override fun successful() {
                            Timber.e("info", "没有录音权限:  $map")
                        }

                        // Denial and the rationale case both send the user to the same permission
                        // prompt with the audio title and text.
                        override fun failed() {
                            PermissionManager.goToGrantedPermission(
                                activity,
                                SimboxApp.getInstance().getString(R.string.permission_audio_permission_unavailable_title),
                                SimboxApp.getInstance().getString(R.string.permission_audio_permission_unavailable_content), true, true)
                        }

                        override fun shouldShowRequestPermissionRationale() {
                            PermissionManager.goToGrantedPermission(
                                activity,
                                SimboxApp.getInstance().getString(R.string.permission_audio_permission_unavailable_title),
                                SimboxApp.getInstance().getString(R.string.permission_audio_permission_unavailable_content), true, true)
                        }
                    })
                    return@map false
                }
                if (SipPhoneUtil.isGsmCalling()) {
                    ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().resources.getString(R.string.dialing_page_gsm_calling))
                    return@map false
                }
                // Any Linphone state value other than 2 ends with the no-network toast.
                if (SipPhoneUtil.getCurrentLinphoneState() != 2) {
                    ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().resources.getString(R.string.message_without_net))
                    return@map false
                }
                // TextUtils.isEmpty is true for both null and an empty string, so a missing
                // phone_num key also stops here.
                if (TextUtils.isEmpty(map.get("phone_num"))) {
                    ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().resources.getString(R.string.message_null_number))
                    Timber.e("doCall phoneNumber is null")
                    return@map false
                }
                val intent = Intent(SimboxApp.getInstance(), CallActivity::class.java)
                // The activity is started from the application context, which Android allows only
                // with FLAG_ACTIVITY_NEW_TASK.
                intent.flags=(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("CURRENT_DIAL_TYPE", CallActivity.Type.DIAL);
                intent.putExtra("CURRENT_DIAL_IMSI", map.get("phone_imsi"))
                intent.putExtra("CURRENT_DIAL_NUM", map.get("phone_num"))
                // Written before startActivity, so isCallEnd already reads false when CallActivity
                // starts.
                SharedPreferencesUtils.putBoolean(SimboxApp.getInstance(), "isCallEnd",false)
                SimboxApp.getInstance().startActivity(intent)
                return@map true
            }.compose(RxUtil.ioMain())


        return done
    }
}
