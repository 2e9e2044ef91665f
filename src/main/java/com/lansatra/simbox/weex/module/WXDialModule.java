/*
 * Connects Weex call controls to the SIP phone layer. doCall checks the subscription, microphone
 * permission, an active GSM call, SIP registration and the number, in that order, before launching
 * CallActivity. Its return value tells whether CallActivity was started: each failed check returns
 * false, and the last three also show a short toast. The other methods hang up, toggle or report
 * the speaker, and answer. acceptCall saves a CONNECT status in shared preferences and broadcasts
 * a connect notification through WXUtil.
 */
package com.lansatra.simbox.weex.module;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.lansatra.simbox.R;
import com.lansatra.simbox.SimboxApp;
import com.lansatra.simbox.business.subscription.util.UserSubscriptionUtil;
import com.lansatra.simbox.util.PermissionManager;
import com.lansatra.simbox.util.SharedPreferencesUtils;
import com.lansatra.simbox.util.SipPhoneUtil;
import com.lansatra.simbox.util.Timber;
import com.lansatra.simbox.util.ToastUtils;
import com.lansatra.simbox.view.activity.CallActivity;

import java.util.HashMap;

import org.xutils.common.Callback;

public class WXDialModule {

    private static final String TAG = "WXModule";
    /**
     * 开始呼叫
     */
    public boolean doCall(final FragmentActivity activity,final HashMap<String, String> map) {

        // phone_imsi selects the subscription checked here and is also passed to CallActivity; a
        // null map throws at this line.
        if(!UserSubscriptionUtil.isUserHasSubscription(map.get("phone_imsi"),activity)){
            return false;
        }

        if(!PermissionManager.INSTANCE.hasPermission(activity, Manifest.permission.RECORD_AUDIO)){
            // Without microphone permission a request starts and false is returned at once, so
            // granting it does not itself start the call. A grant only logs, while refusal and the
            // rationale case both open the same settings prompt with the audio-unavailable
            // strings.
            PermissionManager.INSTANCE.requestAudio(activity, new PermissionManager.PermissionCallBack() {
                @Override
                public void successful() {
                    Log.e("info", "没有录音权限:  "+String.valueOf(map));
                }

                @Override
                public void failed() {
                    PermissionManager.INSTANCE.goToGrantedPermission(
                            activity,
                            SimboxApp.getInstance().getString(R.string.permission_audio_permission_unavailable_title),
                            SimboxApp.getInstance().getString(R.string.permission_audio_permission_unavailable_content),
                            true,
                            true
                    );
                }

                @Override
                public void shouldShowRequestPermissionRationale() {
                    PermissionManager.INSTANCE.goToGrantedPermission(
                            activity,
                            SimboxApp.getInstance().getString(R.string.permission_audio_permission_unavailable_title),
                            SimboxApp.getInstance().getString(R.string.permission_audio_permission_unavailable_content),
                            true,
                            true
                    );
                }
            });
            return false;
        }


        // Because the checks run in order, only the first failing condition's toast is shown; for
        // example, an active GSM call hides a missing registration.
        if (SipPhoneUtil.isGsmCalling()) {
            ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().getResources().getString(R.string.dialing_page_gsm_calling));
            return false;
        }

        // 2: registered with the SIP server
        if (SipPhoneUtil.getCurrentLinphoneState() != 2) {
            ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().getResources().getString(R.string.message_without_net));
            return false;
        }

        if (TextUtils.isEmpty(map.get("phone_num"))) {
            ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().getResources().getString(R.string.message_null_number));
            Timber.e("doCall phoneNumber is null");
            return false;
        }

        Intent intent = new Intent(SimboxApp.getInstance(), CallActivity.class);
        // Starting an activity from the application context rather than an activity needs
        // FLAG_ACTIVITY_NEW_TASK. The extras carry the dial type plus the IMSI and number from the
        // map.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("CURRENT_DIAL_TYPE", CallActivity.Type.INSTANCE.getDIAL());
        intent.putExtra("CURRENT_DIAL_IMSI", map.get("phone_imsi"));
        intent.putExtra("CURRENT_DIAL_NUM", map.get("phone_num"));
        // isCallEnd is set to false before CallActivity is started, so the flag already reads
        // false when that screen comes up.
        SharedPreferencesUtils.putBoolean(SimboxApp.getInstance(), "isCallEnd", false);
        SimboxApp.getInstance().startActivity(
                intent
        );

        return true;
    }


    /**
     * 挂断电话
     */
    public void hangUpCall() {
        SipPhoneUtil.terminateCall(-1,"");
    }


    /**
     * 模式更改
     */
    public void speakerChange() {
        // The speaker state is read and its inverse written, so calling this twice restores the
        // original mode.
        boolean bool = !SipPhoneUtil.isSpeakerEnabled();
        SipPhoneUtil.enableSpeaker(bool);
    }

    /**
     * 获取模式
     */
    public void speakerEnabled(CallBack callback) {
        // Reports "1" when the speaker is on and "0" otherwise; with a null callback nothing
        // happens.
        if (callback != null) {
            if (SipPhoneUtil.isSpeakerEnabled()) {
                callback.invoke("1");
            } else {
                callback.invoke("0");
            }
        }
    }

    /**
     * 接听电话
     */
    public void acceptCall(Callback callback) {
        SipPhoneUtil.answer();
        // The status is saved before the notification is posted, so it already reads CONNECT when
        // Weex pages receive kNotifi_ConnectCall.
        SharedPreferencesUtils.putString(SimboxApp.getInstance(), "CURRENT_DIAL_STATUS", "CONNECT");
        WXUtil.onNotifyAllToWx("kNotifi_ConnectCall",null);
    }

}
