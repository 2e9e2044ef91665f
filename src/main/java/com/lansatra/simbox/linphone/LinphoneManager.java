package com.lansatra.simbox.linphone;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lansatra.simbox.util.DeviceUtil;
import com.lansatra.simbox.util.SharedPreferencesUtils;
import com.lansatra.simbox.util.SipPhoneUtil;
import com.lansatra.simbox.util.Timber;
import com.lansatra.simbox.view.activity.CallActivity;
import com.lansatra.simbox.weex.module.WXUtil;
import com.ixvonia.sdk.UKSDKManager;
import com.ixvonia.sdk.access.AccessStatus;

import java.util.HashMap;
import java.util.Map;

import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneBuffer;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneContent;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.Reason;

/**
 * 持有 LinphoneCore 的单例：注册状态交给 AccessManager，收到的 SIP 消息交给 SipPhoneUtil，通话状态交给通话界面。
 * LinphoneService 创建和销毁它。
 */
public class LinphoneManager implements LinphoneCoreListener, LinphoneChatMessage.LinphoneChatMessageListener {
    private static final String TAG = "LinphoneManager";
    private static LinphoneManager instance;
    private static boolean sExited;
    private final Context mContext;
    private LinphoneCore mLc;
    private LinphoneCall mConnectedCall;
    private String mCallStartTime;

    private LinphoneManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized LinphoneManager createAndStart(Context context) {
        if (instance == null) {
            sExited = false;
            instance = new LinphoneManager(context);
            instance.mLc = LinphoneCoreFactory.instance().createLinphoneCore(instance, instance.mContext);
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            instance.connectivityChanged(cm, false);
            SipPhoneUtil.initAudioSettings();
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance == null) {
            return;
        }
        sExited = true;
        instance.mLc.destroy();
        instance.mLc = null;
        instance = null;
    }

    public static synchronized LinphoneManager getInstance() {
        return instance;
    }

    public static synchronized boolean isInstanciated() {
        return instance != null;
    }

    public static synchronized LinphoneCore getLc() {
        return instance == null ? null : instance.mLc;
    }

    public static synchronized LinphoneCore getLcIfManagerNotDestroyedOrNull() {
        return sExited ? null : getLc();
    }

    public void connectivityChanged(ConnectivityManager cm, boolean noConnectivity) {
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean reachable = !noConnectivity && info != null && info.isConnected();
        Timber.log(TAG, "connectivityChanged", "network reachable = " + reachable);
        mLc.setNetworkReachable(reachable);
    }

    /**
     * 拨出电话
     *
     * @param to          被叫的 SIP 地址（box 的 sip 账号）
     * @param displayName 显示名
     * @param message     phone_num 和 phone_imsi：box 用哪张卡拨哪个号码，随 X-phone_* 头发出
     */
    public void newOutgoingCall(String to, String displayName, HashMap<String, String> message) {
        String token = DeviceUtil.getCurrentTime();
        SharedPreferencesUtils.putString(mContext, "CURRENT_DIAL_NUM", message.get("phone_num"));
        SharedPreferencesUtils.putString(mContext, "CURRENT_DIAL_IMSI", message.get("phone_imsi"));
        SharedPreferencesUtils.putString(mContext, "CURRENT_DIAL_TOKEN", token);
        mCallStartTime = token;
        try {
            LinphoneAddress address = mLc.interpretUrl(to);
            address.setDisplayName(displayName);
            LinphoneCallParams params = mLc.createCallParams(null);
            params.addCustomHeader("X-phone_num", message.get("phone_num"));
            params.addCustomHeader("X-phone_imsi", message.get("phone_imsi"));
            params.addCustomHeader("X-phone_token", token);
            params.enableLowBandwidth(!LinphoneUtils.isHighBandwidthConnection(mContext));
            mLc.inviteAddressWithParams(address, params);
        } catch (LinphoneCoreException e) {
            Timber.e("newOutgoingCall " + to + " failed: " + e.getMessage());
            notifyCallEnd(2);
        }
    }

    public boolean acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) {
        try {
            mLc.acceptCallWithParams(call, params);
            return true;
        } catch (LinphoneCoreException e) {
            Timber.e("acceptCallWithParams failed: " + e.getMessage());
            return false;
        }
    }

    public void routeAudioToReceiver() {
        mLc.enableSpeaker(false);
    }

    @Override
    public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message) {
        int code = SipPhoneUtil.getRegistrationState(state);
        AccessStatus status = code == SipPhoneUtil.REGISTION_SUCCESS ? AccessStatus.ACCESS_SUCCESS
                : code == SipPhoneUtil.REGISTION_PROGRESS ? AccessStatus.ACCESS_PROGRESS
                : code == SipPhoneUtil.REGISTION_FAILED ? AccessStatus.ACCESS_FAILED : AccessStatus.ACCESS_NONE;
        UKSDKManager.INSTANCE.getAccessManager().accessStatus(status, cfg.getErrorInfo().getProtocolCode(), message == null ? "" : message);
    }

    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
        Timber.log(TAG, "callState", state + " " + message);
        if (state == LinphoneCall.State.IncomingReceived) {
            LinphoneCallParams headers = call.getRemoteParams();
            mCallStartTime = DeviceUtil.getCurrentTime();
            SharedPreferencesUtils.putString(mContext, "CURRENT_DIAL_NUM", headers.getCustomHeader("X-phone_num"));
            SharedPreferencesUtils.putString(mContext, "CURRENT_DIAL_IMSI", headers.getCustomHeader("X-phone_imsi"));
            SharedPreferencesUtils.putString(mContext, "CURRENT_DIAL_TOKEN", headers.getCustomHeader("X-phone_token"));
            SharedPreferencesUtils.putBoolean(mContext, "isCallEnd", false);
            Intent intent = new Intent(mContext, CallActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("CURRENT_DIAL_TYPE", CallActivity.Type.INSTANCE.getINCOMING());
            intent.putExtra("CURRENT_DIAL_IMSI", headers.getCustomHeader("X-phone_imsi"));
            intent.putExtra("CURRENT_DIAL_NUM", headers.getCustomHeader("X-phone_num"));
            mContext.startActivity(intent);
        } else if (state == LinphoneCall.State.StreamsRunning) {
            mConnectedCall = call;
        } else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error) {
            // 1 未接，2 拨出，3 已接听，4 拒接（通话记录 dialStatus）
            int dialStatus = call.getDirection() == CallDirection.Outgoing ? 2
                    : call == mConnectedCall ? 3 : call.getReason() == Reason.Declined ? 4 : 1;
            mConnectedCall = null;
            notifyCallEnd(dialStatus);
        }
    }

    private void notifyCallEnd(int dialStatus) {
        Map<String, Object> params = new HashMap<>();
        params.put("dialStatus", dialStatus);
        params.put("token", SharedPreferencesUtils.getString(mContext, "CURRENT_DIAL_TOKEN"));
        params.put("startTime", mCallStartTime);
        WXUtil.onNotifyAllToWx("kNotifi_EndCall", params);
    }

    @Override
    public void messageReceived(LinphoneCore lc, LinphoneChatRoom room, LinphoneChatMessage message) {
        String cmd = message.getCustomHeader("X-phone_cmd");
        SipPhoneUtil.receivedMessage(message.getText(), message.getCustomHeader("X-phone_num"), message.getCustomHeader("X-phone_imsi"),
                cmd == null ? "" : cmd, message.getCustomHeader("X-phone_token"), message.getTime());
    }

    /**
     * SipPhoneUtil 发出消息后改由这里监听：只剩送达失败需要处理，发送中的成功状态已由发送时的监听更新。
     */
    @Override
    public void onLinphoneChatMessageStateChanged(LinphoneChatMessage msg, LinphoneChatMessage.State state) {
        Timber.log(TAG, "onLinphoneChatMessageStateChanged", state + " token = " + msg.getCustomHeader("X-phone_token"));
        if (state != LinphoneChatMessage.State.NotDelivered) {
            return;
        }
        if ("system".equals(msg.getCustomHeader("X-phone_cmd"))) {
            SipPhoneUtil.onSystemMsgResult(msg.getText(), false);
        } else {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("X-phone_num", msg.getCustomHeader("X-phone_num"));
            headers.put("X-phone_imsi", msg.getCustomHeader("X-phone_imsi"));
            headers.put("token", msg.getCustomHeader("X-phone_token"));
            SipPhoneUtil.updateMessageSendState(1, headers);
        }
    }

    @Override
    public void uCLinphoneChatMessageFileReceivedArriveID(LinphoneChatMessage msg, String token, String code) {
        Timber.log(TAG, "uCLinphoneChatMessageFileReceivedArriveID", "token = " + token + ", code = " + code);
    }

    @Override
    public void onLinphoneChatMessageFileTransferReceived(LinphoneChatMessage msg, LinphoneContent content, LinphoneBuffer buffer) {
    }

    @Override
    public void onLinphoneChatMessageFileTransferSent(LinphoneChatMessage msg, LinphoneContent content, int offset, int size, LinphoneBuffer buffer) {
    }

    @Override
    public void onLinphoneChatMessageFileTransferProgressChanged(LinphoneChatMessage msg, LinphoneContent content, int offset, int total) {
    }
}
