/*
 * Connects the app to the linphone SIP core. It keeps the SIP account registered from login values
 * saved in shared preferences, places, answers and ends calls, and sends chat messages that carry
 * phone commands in custom headers. Incoming messages enter through receivedMessage: system
 * messages are dispatched by their code in receivedSystemMessage, and the rest go to saveMissedMms
 * or saveMissedPhone, which write rows to the local database and then post EventBus events and
 * notifications so the screens refresh. Most methods are static and share a few static fields: the
 * current chat room, the call last selected by answer or terminateCall (which decline and
 * declineCall reuse), and the last mapped registration state. Account setup goes through
 * setLinPhoneStatus, which deletes the stored accounts, saves a new one through saveCreatedAccount
 * and AccountBuilder, and then makes account 0 the default before refreshing registration.
 */
package com.lansatra.simbox.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lansatra.simbox.R;
import com.lansatra.simbox.SimboxApp;
import com.lansatra.simbox.bean.DataTransfer;
import com.lansatra.simbox.business.subscription.event.EventSubscriptionExpired;
import com.lansatra.simbox.business.update.event.EventAppUpdate;
import com.lansatra.simbox.business.uploadlog.UploadLogUtil;
import com.lansatra.simbox.contants.Constants;
import com.lansatra.simbox.databases.DBHelper;
import com.lansatra.simbox.databases.DatabaseSupportHelper;
import com.lansatra.simbox.databases.DbHelper3;
import com.lansatra.simbox.databases.SQL;
import com.lansatra.simbox.entity.CallForwardEntity;
import com.lansatra.simbox.entity.ContactEntity;
import com.lansatra.simbox.entity.GroupSimCardEntity;
import com.lansatra.simbox.entity.PhotoEntity;
import com.lansatra.simbox.events.FireGlobalEvent;
import com.lansatra.simbox.events.OnDeviceConnected;
import com.lansatra.simbox.events.OnDeviceUpdateResult;
import com.lansatra.simbox.events.OnSystemMsgResult;
import com.lansatra.simbox.events.OnUnReadCall;
import com.lansatra.simbox.events.OnUnReadMsg;
import com.lansatra.simbox.events.OnUpdateMsgState;
import com.lansatra.simbox.http.ExceptionUpload;
import com.lansatra.simbox.http.HttpUtil;
import com.lansatra.simbox.linphone.BluetoothManager;
import com.lansatra.simbox.linphone.LinphoneManager;
import com.lansatra.simbox.linphone.LinphonePreferences;
import com.lansatra.simbox.linphone.LinphoneService;
import com.lansatra.simbox.linphone.LinphoneUtils;
import com.lansatra.simbox.pojo.DialMMICodeInfo;
import com.lansatra.simbox.pojo.SimInfo;
import com.lansatra.simbox.pojo.SimStatusInfo;
import com.lansatra.simbox.pojo.SimStatusInfoStorage;
import com.lansatra.simbox.pojo.SubscriptionReminder;
import com.lansatra.simbox.repository.ContactRepository;
import com.lansatra.simbox.view.activity.DialogActivity;
import com.lansatra.simbox.view.activity.FirmwareUpdateActivity;
import com.lansatra.simbox.weex.module.WXCacheModule;
import com.lansatra.simbox.weex.module.WXOperationModule;
import com.lansatra.simbox.weex.module.WXUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tellenor.util.PinyinUtil;
import com.ixvonia.sdk.UKSDKManager;
import com.ixvonia.sdk.access.AccessAddressFactory;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.ErrorInfo;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneBuffer;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneContent;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreFactoryImpl;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.PayloadType;
import org.xutils.common.util.IOUtil;
import org.xutils.ex.DbException;

/**
 * sip电话;
 */

public class SipPhoneUtil {
    /**
     * Identity address that saveCreatedAccount parses from the username and the host:port domain.
     * Each account save overwrites it, and a parse failure leaves the previous value in place.
     */
    private static LinphoneAddress address;
    /**
     * Chat room for the peer of the message being sent. sendTextMessage clears it before every
     * send and initChatRoom refills it from that send's peer URI, so it stays null when the URI is
     * empty or cannot be interpreted.
     */
    private static LinphoneChatRoom chatRoom;
    private static boolean newChatConversation;
    /**
     * Call selected by answer or terminateCall. Both set it to null before they search, and
     * decline and declineCall act on whatever value it holds at that moment, so those two depend
     * on one of the searches having run first.
     */
    private static LinphoneCall mCall;
    private static final String TAG = "SipPhoneUtil";
    //linphone 注册失败
    public static final int REGISTION_FAILED = 0;
    //linphone 初始化或者正在注册
    public static final int REGISTION_PROGRESS = 1;
    //linphone 注册成功
    public static final int REGISTION_SUCCESS = 2;
    //linphone 没有进行注册
    public static final int REGISTION_NOT_CONNECTED = -1;
    //default REGISTION_NOT_CONNECTED
    public static int LinphoneState = -1;
    //app在gsm通话
    public static final int APP_GSM_IS_RINGING = 752;
    //app拾取GSM
    public static final int APP_GSM_IS_OFFHOOK = 753;
    /**
     * Reason codes that endIfInCall receives for a login on another device and for a forced
     * logout. They reach the Q.850 cause in hangUp's error info only when the call being ended is
     * already streaming.
     */
    public static final int  APP_LOGINED_ON_OTHER_DEVICE =  754;
    public static final int  APP_FORCED_LOGOUT =  755;

    //刷新sip注册
    public static void refreshRegisters() {
        // Without a saved successful login there is no account to refresh, so nothing happens. The
        // core lookup returns null once the manager is destroyed, and in that case the refresh is
        // skipped as well.
        if (!SharedPreferencesUtils.getBoolean(SimboxApp.getInstance(), "login_success")) {
            return;
        }
        LinphoneCore linPhoneCore = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (linPhoneCore != null) {
            linPhoneCore.refreshRegisters();
        }

    }

    /**
     * Adds the saved SIP credentials to the running core again. It does nothing when the user is
     * not logged in or getLc returns null.
     */
    public static void addAuthInfo() {
        //判断是否登录
        if (!SharedPreferencesUtils.getBoolean(SimboxApp.getInstance(), "login_success")) {
            return;
        }
        LinphoneCore linPhoneCore = getLc();
        if (linPhoneCore == null) {
            return;
        }
        String userName = SharedPreferencesUtils.getString(SimboxApp.getInstance(), "login_sip_name");
        String password = SharedPreferencesUtils.getString(SimboxApp.getInstance(), "login_sip_password");
        SharedPreferencesUtils.getString(SimboxApp.getInstance(), "SipToken");
        // The domain is written as host:port. For example, login_domain "host" and login_port
        // "5060" give "host:5060", and that same form is used when the account identity is built
        // in saveCreatedAccount.
        String domain = SharedPreferencesUtils.getString(SimboxApp.getInstance(), "login_domain")
                + ":" + SharedPreferencesUtils.getString(SimboxApp.getInstance(), "login_port");
        // User id, ha1 and realm are passed as null, so only the username, the password and the
        // host:port domain describe this credential entry.
        linPhoneCore.addAuthInfo(LinphoneCoreFactory.instance().createAuthInfo(userName, null, password, null, null, domain));

    }

    /**
     * Returns true only for CALL_STATE_OFFHOOK, which means a cellular call is active or being
     * dialled on the phone. A call that is only ringing (CALL_STATE_RINGING) or an idle line
     * returns false.
     */
    public static boolean isGsmCalling( ) {
        TelephonyManager tm = (TelephonyManager) SimboxApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        Timber.log("SipPhoneUtil","isGsmCalling","getCallState = "+ tm.getCallState());
        if (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
            return true;
        }
        return false;

    }

    /**
     * Returns the code that getRegistrationState cached most recently. It is -1 (not connected)
     * until the first state has been mapped.
     */
    public static int getCurrentLinphoneState(){
        LogUtils.dTag("LinphoneState",LinphoneState);
        return LinphoneState;
    }
    /**
     * Maps a registration state to a display string. RegistrationOk counts as connected only when
     * the core's default proxy config also reports that it is registered; otherwise the state
     * falls through to the not-connected text. Any exception, such as a missing core or a missing
     * default proxy config, also gives not-connected.
     */
    private String getStatusIconText(LinphoneCore.RegistrationState state) {
        try {
            if (state == LinphoneCore.RegistrationState.RegistrationOk
                    && LinphoneManager.getLcIfManagerNotDestroyedOrNull().getDefaultProxyConfig().isRegistered()) {
                return SimboxApp.getInstance().getString(R.string.status_connected);
            } else if (state == LinphoneCore.RegistrationState.RegistrationProgress) {
                return SimboxApp.getInstance().getString(R.string.status_in_progress);
            } else if (state == LinphoneCore.RegistrationState.RegistrationFailed) {
                return SimboxApp.getInstance().getString(R.string.status_error);
            } else {
                return SimboxApp.getInstance().getString(R.string.status_not_connected);
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return SimboxApp.getInstance().getString(R.string.status_not_connected);
        }

    }

    /**
     * Turns a core registration state into one of the REGISTION_* codes and stores it in
     * LinphoneState, where getCurrentLinphoneState reads it. Every state other than Ok, Progress
     * and Failed (for example None or Cleared) maps to REGISTION_NOT_CONNECTED.
     */
    public static int getRegistrationState(LinphoneCore.RegistrationState state) {
        Timber.e("排查状态异常问题，仅作参考 getRegistrationState state = "+state);
        LogUtils.dTag("getRegistrationState",state);
        try {
        if (state == LinphoneCore.RegistrationState.RegistrationOk) {
            // On success the forceReg custom header is removed from every proxy config in the
            // core. The state is set to success before this cleanup runs, so if the cleanup throws
            // (for example because the core is gone), the catch overwrites the state with -1 and
            // the method reports not connected.
            LinphoneState = REGISTION_SUCCESS;
            LinphoneProxyConfig [] enableCallWait = LinphoneManager.getLc().getProxyConfigList();
            for(LinphoneProxyConfig proxyConfig :enableCallWait){
                proxyConfig.removeCustomHeader("forceReg");
            }
            return REGISTION_SUCCESS;
        } else if (state == LinphoneCore.RegistrationState.RegistrationProgress) {
            LinphoneState = REGISTION_PROGRESS;
            return REGISTION_PROGRESS;

        } else if (state == LinphoneCore.RegistrationState.RegistrationFailed) {
            LinphoneState = REGISTION_FAILED;
            return REGISTION_FAILED;
        } else {
                LinphoneState = REGISTION_NOT_CONNECTED;
                return REGISTION_NOT_CONNECTED;
            }

        } catch (Exception e) {
            Timber.e("getRegistrationState e:" + e.toString());
            LinphoneState = -1;
            return REGISTION_NOT_CONNECTED;
        }

    }

    private LinphoneCoreListenerBase mListener;

    /**
     * Attaches mListener to the running core and at once replays the default proxy config's
     * current registration state to it, so the listener learns the state without waiting for the
     * next change. Nothing happens when there is no core, and no state is replayed when there is
     * no default proxy config.
     */
    public void setLinphoneCoreListener() {
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.addListener(mListener);
            LinphoneProxyConfig lpc = lc.getDefaultProxyConfig();
            if (lpc != null) {
                mListener.registrationState(lc, lpc, lpc.getState(), null);
            }
        }
    }


    /**
     * 开始拨号
     *
     * @param phoneNum 手机号码
     */
    public static void doCall(String phoneNum, HashMap<String, String> message) {
        // The core's microphone mute is switched on before dialling, so the new call starts muted
        // until something unmutes it.
        LinphoneManager.getLc().muteMic(true);
        String phoneUri;
        String sipDomain = SharedPreferencesUtils.getString(SimboxApp.getInstance(), "login_domain");
        String sipPort = SharedPreferencesUtils.getString(SimboxApp.getInstance(), "login_port");
        String sipTransport = SharedPreferencesUtils.getString(SimboxApp.getInstance(), "login_transport");
        // Builds the callee URI from the saved server settings. For example, number 123 with
        // domain "host" and port "5060" gives sip:123@host:5060, and a transport saved as tls (any
        // letter case) turns it into sips:123@host:5060. The display string dial:<number> and the
        // header map go to LinphoneManager unchanged.
        phoneUri = "sip:" + phoneNum + "@" + sipDomain + ":" + sipPort;
        if ("tls".equalsIgnoreCase(sipTransport)) {
            phoneUri = "sips:" + phoneNum + "@" + sipDomain + ":" + sipPort;
        }
        LinphoneManager.getInstance().newOutgoingCall(phoneUri, "dial:" + phoneNum, message);
    }

    /**
     * 接收来电
     */
    public static void answer() {
        Timber.log("SipPhoneUtil","answer","接通电话");
        // The stored call is cleared first so a call left over from an earlier search is never
        // answered. Only the first call found in the IncomingReceived state is selected.
        mCall = null;

        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
            List<LinphoneCall> linphoneCallList = LinphoneUtils.getLinphoneCalls(getLc());
            for (LinphoneCall linphoneCall : linphoneCallList) {
                if (LinphoneCall.State.IncomingReceived == linphoneCall.getState()) {
                    mCall = linphoneCall;
                    break;
                }
            }
        }
        // No ringing call was found, or the manager is already destroyed. The error code is logged
        // and the method returns without accepting anything.
        if (mCall == null) {
            Timber.log("SipPhoneUtil","answer","LinphoneCall is null , do return");
            Timber.loge("13111015", ErrorCodeParser.INSTANCE.getMessage("13111015"));
            return;
        }
        LinphoneCallParams params = getLc().createCallParams(mCall);
        // Low-bandwidth mode is switched on in the call parameters when LinphoneUtils judges the
        // connection not to be high bandwidth. It is read from the service's application context.
        boolean isLowBandwidthConnection = !LinphoneUtils.isHighBandwidthConnection(LinphoneService.instance().getApplicationContext());
        if (params != null) {
            params.enableLowBandwidth(isLowBandwidthConnection);
        } else {
            Log.e(TAG, "Could not create call params for call");
            Timber.e("接听电话不能够创建LinphoneCallParams");
        }
        //接通电话
        Context context = SimboxApp.getInstance();
        // Null parameters count as a failure too: the short-circuit skips acceptCallWithParams,
        // the answer-failed toast is shown and the error code is logged.
        if (params == null || !LinphoneManager.getInstance().acceptCallWithParams(mCall, params)) {
            ToastUtils.makeToastOnUIShort(context.getResources().getString(R.string.message_answer_failed));
            Timber.loge("13111008", ErrorCodeParser.INSTANCE.getMessage("13111008"));
        } else {
            // After a successful accept, audio goes to Bluetooth when the saved isHeadsetConnected
            // flag is true, and to the earpiece receiver otherwise.
            if (SharedPreferencesUtils.getBoolean(context, "isHeadsetConnected")) {
                BluetoothManager.getInstance().routeAudioToBluetooth();
            } else {
                LinphoneManager.getInstance().routeAudioToReceiver();
            }
            ToastUtils.makeToastOnUIShort(context.getResources().getString(R.string.message_answer_success));
            Timber.log("SipPhoneUtil","answer","接听成功");
        }

    }

    /**
     * 挂断电话
     */
    public static void hangUp(int reason,String reasonStr) {
        Timber.log("SipPhoneUtil","hangUp","接通后挂断电话  reasonCode = "+reason +"  description = "+reasonStr);
        // Ends the active call. A reason of -1 means no Q.850 error info is attached, and any
        // other value is wrapped by createErrorInfoByReason together with reasonStr.
        LinphoneCore lc = getLc();
        LinphoneCall currentCall = lc.getCurrentCall();
        ErrorInfo ei = null;
        if (reason != -1) {
            ei = createErrorInfoByReason(reason, reasonStr);
        } else {
            Timber.log("SipPhoneUtil","hangUp","reason -1 will don't be sent with error info");
        }
        // Order of choice: the current call (terminated with the error info when one exists), then
        // a running conference, then all calls. The reason only takes effect in the first branch.
        if (currentCall != null) {
            if (ei != null) {
                currentCall.terminateWithErrorInfo(ei);
            } else {
                lc.terminateCall(currentCall);
            }
        } else if (lc.isInConference()) {
            lc.terminateConference();
        } else {
            lc.terminateAllCalls();
        }
    }
    /**
     * 挂断电话/拒接
     */
    public static void terminateCall(int reason, String reasonStr) {
        Timber.log("SipPhoneUtil","terminateCall","挂断电话/拒接");
        // Looks for the first call still being set up: an outgoing call in Init, Progress, Ringing
        // or EarlyMedia, or an incoming call in IncomingReceived. That call is terminated without
        // reason info.
        mCall = null;
        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
            List<LinphoneCall> linphoneCallList = LinphoneUtils.getLinphoneCalls(getLc());
            for (LinphoneCall linphoneCall : linphoneCallList) {
                LinphoneCall.State cstate = linphoneCall.getState();
                Timber.log("SipPhoneUtil","terminateCall","cstate = "+ cstate);
                if (LinphoneCall.State.OutgoingInit == cstate
                        || LinphoneCall.State.OutgoingProgress == cstate
                        || LinphoneCall.State.OutgoingRinging == cstate
                        || LinphoneCall.State.OutgoingEarlyMedia == cstate
                        || LinphoneCall.State.IncomingReceived == linphoneCall.getState()) {
                    mCall = linphoneCall;
                    break;
                } else {
                    // When the loop meets a StreamsRunning call before any call that is still
                    // being set up, control passes to hangUp with the reason. hangUp ends the
                    // core's current call rather than this exact list entry.
                    if (LinphoneCall.State.StreamsRunning == cstate) {
                        hangUp(reason,reasonStr);
                        return;
                    }
                }
            }
        }
        // When nothing matched, the web layer still receives kNotifi_EndCall, so the UI gets an
        // end-call notice even though no call was terminated here.
        if (mCall == null) {
            Timber.log("SipPhoneUtil","terminateCall","Couldn't find outgoing or incomming call");
            Timber.loge("13111009", ErrorCodeParser.INSTANCE.getMessage("13111009"));
            WXUtil.onNotifyAllToWx("kNotifi_EndCall", null);
            return;
        }
        LinphoneManager.getLc().terminateCall(mCall);
    }

    //创建错误信息
    private static ErrorInfo createErrorInfoByReason(int reason, String reasonStr) {
        // Builds nested error info. The outer object has protocol code -1 and wraps an inner Q.850
        // entry that carries the caller's cause code and phrase. For example, reason 754 with
        // "APP_LOGINED_ON_OTHER_DEVICE" gives an inner protocol of Q.850, code 754 and that
        // phrase.
        ErrorInfo er1 = LinphoneCoreFactoryImpl.instance().createErrorInfo();
        er1.setProtocolCode(-1);
        ErrorInfo er2 = LinphoneCoreFactoryImpl.instance().createErrorInfo();
        er2.setProtocol("Q.850");
        er2.setProtocolCode(reason);
        er2.setPhrase(reasonStr);
        er1.setSubErrorInfo(er2);
        return er1;
    }

    /**
     * 来电挂断
     */
    public static void decline() {
        // Terminates whichever call mCall last pointed to. The call has to have been selected
        // earlier by answer or terminateCall.
        LinphoneManager.getLc().terminateCall(mCall);
    }

    /**
     * 拒接来电
     */
    public static void declineCall() {
        // Declines mCall with no reason given. It depends on mCall in the same way decline does.
        LinphoneManager.getLc().declineCall(mCall, null);
    }

    /**
     * 设置是否开启扬声器
     *
     * @param enable true 扬声器功能 enable; false 扬声器功能 disable ;
     */
    public static void enableSpeaker(boolean enable) {
        getLc().enableSpeaker(enable);
    }

    /**
     * 扬声器功能是否开启
     *
     * @return true -开启, false -disabled;
     */
    public static boolean isSpeakerEnabled() {
        return getLc().isSpeakerEnabled();
    }

    /**
     * 是否开启静音
     *
     * @param on true 静音; false 取消静音
     */
    public void muteMic(boolean on) {
        getLc().muteMic(on);
    }

    //LinPhone status setting
    public static void setLinPhoneStatus(String SipName, String pw, String domain, String port, String transport, int forced) {
        // Replaces the SIP account with the given login values. Stored accounts are deleted first,
        // then the new one is saved, made the default and registered when the network allows. The
        // forced argument becomes the registration expiry.
        Timber.log("SipPhoneUtil","setLinPhoneStatus"," username=" + SipName + ", ip=" + domain+",port = "+port+", transport = "+transport+", heartbeatInterval = "+forced);
        //删除旧的sip用户名密码
        showSipAccountNumber();
        //transport
        LinphoneAddress.TransportType transportType = LinphoneAddress.TransportType.LinphoneTransportTcp;//default
        // Transport defaults to TCP. Only "tls" (any letter case) changes it, so "udp" or any
        // other value still registers over TCP.
        if ("tcp".equalsIgnoreCase(transport)) {
            transportType = LinphoneAddress.TransportType.LinphoneTransportTcp;
        } else if ("tls".equalsIgnoreCase(transport)) {
            transportType = LinphoneAddress.TransportType.LinphoneTransportTls;
        }
        LinphonePreferences.instance().getAccountCount();
        // The forced value is passed as the expiry. For example, forced 600 makes
        // saveCreatedAccount call setExpires("600") on the builder.
        saveCreatedAccount(SipName,pw,null,null,domain,port,forced,transportType);
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            // Account 0 is made the default both in the stored preferences and as the core's
            // default proxy config. This only happens when at least one account is stored after
            // the save.
            int nbAccounts = LinphonePreferences.instance().getAccountCount();
            Timber.i("setLinPhoneStatus nbAccounts = "+ nbAccounts);
            if (nbAccounts > 0) {
                int accountPosition = 0;  //只能0
                LinphonePreferences.instance().setDefaultAccount(accountPosition);
                Timber.d("accountPosition = "+LinphoneManager.getLc().getProxyConfigList()[0]);
                lc.setDefaultProxyConfig(LinphoneManager.getLc().getProxyConfigList()[0]);
                //刷新sip注册
                if (Constants.CURRENT_NETWORK_STATE == Constants.NETWORK_TYPE_VIA_WWAN
                        || Constants.CURRENT_NETWORK_STATE == Constants.NETWORK_TYPE_WLAN) {
                    Timber.i("setLinPhoneStatus lc isNetworkReachable ");
                    lc.refreshRegisters();
                }
            }
        } else {
            Timber.i("setLinPhoneStatus getLcIfManagerNotDestroyedOrNull = null");
        }
    }

    /**
     * Collects the settings of a SIP account through chained setters and turns them into a proxy
     * config plus auth info in saveNewAccount. Fields that are never set keep their defaults: the
     * account is enabled, AVPF and quality reporting are off with interval 0, and the config
     * becomes the default unless setNoDefault(true) is called.
     */
    public static class AccountBuilder {
        private LinphoneCore lc;
        private String tempUsername;
        private String tempDisplayName;
        private String tempUserId;
        private String tempPassword;
        private String tempHa1;
        private String tempDomain;
        private String tempProxy;
        /**
         * When true, the proxy URI is also used as the outbound route of the config.
         */
        private boolean tempOutboundProxy;
        private String tempPrefix;
        private boolean tempAvpfEnabled = false;
        private int tempAvpfRRInterval = 0;
        private boolean tempQualityReportingEnabled = false;
        private int tempQualityReportingInterval = 0;
        private boolean tempEnabled = true;
        private String tempRealm;
        private String tempQualityReportingCollector;
        private String tempContactsParams;
        /**
         * Expiry kept as text. saveNewAccount parses it, and a value that is not numeric is
         * skipped without an error.
         */
        private String tempExpire;
        /**
         * When true, saveNewAccount leaves the core's default proxy config unchanged.
         */
        private boolean tempNoDefault = false;
        /**
         * Transport set on the proxy address. This is separate from the argument of
         * saveNewAccount, which only chooses between the sip: and sips: schemes.
         */
        private LinphoneAddress.TransportType tempTransport;

        public AccountBuilder(LinphoneCore lc) {
            this.lc = lc;
        }

        public AccountBuilder setTransport(LinphoneAddress.TransportType temp) { //协议
            this.tempTransport = temp;
            return this;
        }


        public AccountBuilder setUsername(String temp) {  //用户名
            this.tempUsername = temp;
            return this;
        }

        public AccountBuilder setDisplayName(String temp) {
            this.tempDisplayName = temp;
            return this;
        }

        public AccountBuilder setPassword(String temp) {  //密码
            this.tempPassword = temp;
            return this;
        }

        public AccountBuilder setHa1(String temp) {
            this.tempHa1 = temp;
            return this;
        }

        public AccountBuilder setDomain(String temp) {  //域
            this.tempDomain = temp;
            return this;
        }

        public AccountBuilder setProxy(String temp) {
            this.tempProxy = temp;
            return this;
        }

        public AccountBuilder setOutboundProxyEnabled(boolean temp) {
            this.tempOutboundProxy = temp;
            return this;
        }

        public AccountBuilder setContactParameters(String temp) {
            this.tempContactsParams = temp;
            return this;
        }

        public AccountBuilder setExpires(String temp) {
            this.tempExpire = temp;
            return this;
        }

        public AccountBuilder setUserId(String temp) {
            this.tempUserId = temp;
            return this;
        }

        public AccountBuilder setAvpfEnabled(boolean temp) {
            this.tempAvpfEnabled = temp;
            return this;
        }

        public AccountBuilder setAvpfRRInterval(int temp) {
            this.tempAvpfRRInterval = temp;
            return this;
        }

        public AccountBuilder setRealm(String temp) { //域
            this.tempRealm = temp;
            return this;
        }

        public AccountBuilder setQualityReportingCollector(String temp) {
            this.tempQualityReportingCollector = temp;
            return this;
        }

        public AccountBuilder setPrefix(String temp) {
            this.tempPrefix = temp;
            return this;
        }

        public AccountBuilder setQualityReportingEnabled(boolean temp) {
            this.tempQualityReportingEnabled = temp;
            return this;
        }

        public AccountBuilder setQualityReportingInterval(int temp) {
            this.tempQualityReportingInterval = temp;
            return this;
        }

        public AccountBuilder setEnabled(boolean temp) { //是否enabled
            this.tempEnabled = temp;
            return this;
        }

        public AccountBuilder setNoDefault(boolean temp) {
            this.tempNoDefault = temp;
            return this;
        }

        //保存 sip登录帐号信息
        public void saveNewAccount(LinphoneAddress.TransportType transport2) throws LinphoneCoreException {
            // Username and domain are both required. If either is null or empty, an error code is
            // logged and the method returns without throwing and without touching the core.
            if (tempUsername == null || tempUsername.length() < 1 || tempDomain == null || tempDomain.length() < 1) {
                Timber.loge("13111007", ErrorCodeParser.INSTANCE.getMessage("13111007"));
                return;
            }

            // Identity and proxy start with sip: and switch to sips: only when the given transport
            // has the same int value as TLS.
            String identity = "sip:" + tempUsername + "@" + tempDomain;
            String proxy = "sip:";
            if (transport2 != null && transport2.toInt() == LinphoneAddress.TransportType.LinphoneTransportTls.toInt()) {
                identity = "sips:" + tempUsername + "@" + tempDomain;
                proxy = "sips:";
            }
            // Choice of proxy: with no proxy set, the domain is used, so domain "host:5060" gives
            // sip:host:5060. A bare proxy value gets the scheme prefix added, and a value that
            // already starts with sip:, sips: or their angle-bracket forms is used as it is,
            // keeping its own scheme.
            if (tempProxy == null) {
                proxy += tempDomain;
            } else if (!tempProxy.startsWith("sip:") && !tempProxy.startsWith("<sip:") && !tempProxy.startsWith("sips:") && !tempProxy.startsWith("<sips:")) {
                proxy += tempProxy;
            } else {
                proxy = tempProxy;
            }

            // Both address parses can throw LinphoneCoreException. The exception reaches the
            // caller before anything has been added to the core.
            LinphoneAddress proxyAddr = LinphoneCoreFactory.instance().createLinphoneAddress(proxy);
            LinphoneAddress identityAddr = LinphoneCoreFactory.instance().createLinphoneAddress(identity);
            if (tempDisplayName != null) {
                identityAddr.setDisplayName(tempDisplayName);
            }
            if (tempTransport != null) {
                proxyAddr.setTransport(tempTransport);
            }

            // A route is passed only in outbound-proxy mode. Otherwise the config is created with
            // a null route.
            String route = null;
            if (tempOutboundProxy) {
                route = proxyAddr.asStringUriOnly();
            }

            // The config gets the identity in its full form (display name included when set), the
            // proxy as URI only, and the enabled flag. It is then tagged with the custom header
            // deviceType: Android.
            LinphoneProxyConfig prxCfg = lc.createProxyConfig(identityAddr.asString(), proxyAddr.asStringUriOnly(), route, tempEnabled);
            prxCfg.setCustomHeader("deviceType", "Android");
            if (tempContactsParams != null) {
                prxCfg.setContactUriParameters(tempContactsParams);
            }
            // An expiry that cannot be parsed is ignored, so the config keeps the expiry it had
            // when it was created.
            if (tempExpire != null) {
                try {
                    prxCfg.setExpires(Integer.parseInt(tempExpire));
                } catch (NumberFormatException nfe) {
                }
            }
            prxCfg.enableAvpf(tempAvpfEnabled);
            prxCfg.setAvpfRRInterval(tempAvpfRRInterval);

            prxCfg.enableQualityReporting(tempQualityReportingEnabled);
            prxCfg.setQualityReportingCollector(tempQualityReportingCollector);
            prxCfg.setQualityReportingInterval(tempQualityReportingInterval);
            Timber.log("SipPhoneUtil","setCustomHeader", "devsn" + DeviceUtil.getIMEI( SimboxApp.getInstance()));
            // The devsn header is added only when DeviceUtil returns a non-empty device
            // identifier. With no identifier the header is left out.
            if (!TextUtils.isEmpty(DeviceUtil.getIMEI( SimboxApp.getInstance()))) {
                prxCfg.setCustomHeader("devsn", DeviceUtil.getIMEI(SimboxApp.getInstance()));
            }
            if (tempPrefix != null) {
                prxCfg.setDialPrefix(tempPrefix);
            }
            if (tempRealm != null) {
                prxCfg.setRealm(tempRealm);
            }

            // The auth info combines username, user id, password, ha1, realm and domain. The proxy
            // config is added to the core before the auth info, and the config becomes the default
            // unless tempNoDefault is set.
            LinphoneAuthInfo authInfo = LinphoneCoreFactory.instance().createAuthInfo(tempUsername, tempUserId, tempPassword, tempHa1, tempRealm, tempDomain);
            lc.addProxyConfig(prxCfg); //保存帐户信息

            lc.addAuthInfo(authInfo); //添加sip的用户名和密码

            Timber.log("SipPhoneUtil","saveNewAccount","tempNoDefault = "+ tempNoDefault + ", authInfo = "+authInfo);
            if (!tempNoDefault) {
                lc.setDefaultProxyConfig(prxCfg);
            }
        }
    }

    /**
     * Builds an account from saved login values. Domain and port form a host:port domain, both
     * that domain and the username pass through getDisplayableUsernameFromAddress, and the plain
     * domain is used as the realm. For example, user 100 with domain "host" and port "5060" gives
     * the identity sip:100@host:5060, or sips: for TLS.
     */
    public static void saveCreatedAccount(String username, String password, String ha1, String prefix, String domain, String port, int expires, LinphoneAddress.TransportType transport) {
        String sipDomain = domain + ":" + port;
        username = LinphoneUtils.getDisplayableUsernameFromAddress(username);
        sipDomain = LinphoneUtils.getDisplayableUsernameFromAddress(sipDomain);

        String identity = "sip:" + username + "@" + sipDomain;
        if (transport != null && transport.toInt() == LinphoneAddress.TransportType.LinphoneTransportTls.toInt()) {
            identity = "sips:" + username + "@" + sipDomain;
        }
        try {
            // The parsed identity is kept in the static address field. A parse failure is only
            // logged, and the builder still runs.
            address = LinphoneCoreFactory.instance().createLinphoneAddress(identity);
        } catch (LinphoneCoreException e) {
            Timber.loge("111", e.getMessage());
        }
        Timber.log("SipPhoneUtil","identity=========",identity);
        // The expiry int is turned into text here, for example 600 becomes "600", and
        // saveNewAccount parses it back.
        AccountBuilder builder = new AccountBuilder(LinphoneManager.getLc())
                .setUsername(username)
                .setDomain(sipDomain)
                .setRealm(domain)
                .setHa1(ha1)
                .setExpires(expires + "")
                .setPassword(password);
        if (prefix != null) {
            builder.setPrefix(prefix);
        }
        if (!TextUtils.isEmpty("")) {
            builder.setProxy("").setOutboundProxyEnabled(true).setAvpfRRInterval(5);
        }

        if (transport != null) {
            builder.setTransport(transport);
        }
        // The account reaches the core only when the enable_push_id resource flag is true. In that
        // case contact parameters of the form app-id=<sender id>;pn-type=...;pn-tok=<token> are
        // attached first. With the flag false, saveNewAccount is never called.
        if (SimboxApp.getInstance().getResources().getBoolean(R.bool.enable_push_id)) {
            String regId = "123456";
            String appId = SimboxApp.getInstance().getString(R.string.push_sender_id);
            String contactInfos = "app-id=" + appId + ";pn-type=google;pn-tok=" + regId;
            builder.setContactParameters(contactInfos);
            try {
                // A core exception during the save is logged with error code 13111001 and not
                // rethrown, so callers never see the failure.
                builder.saveNewAccount(transport);
            } catch (LinphoneCoreException e) {
                Timber.log("SipPhoneUtil","saveCreatedAccount","LinphoneCoreException = "+ e.toString());
                Timber.loge("13111001",ErrorCodeParser.INSTANCE.getMessage("13111001"));
            }
        }
    }

    /*****************************************短信部分逻辑*************************************************/
    private static void initChatRoom(String sipUri) {
        // Resolves the peer URI with the core. On success it stores that peer's chat room in the
        // static field and marks it read. A null URI leaves chatRoom unchanged, and so does any
        // exception from interpretUrl, including one caused by a missing core.
        Timber.log("SipPhoneUtil","initChatRoom","sipUri = "+sipUri);
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (sipUri != null) {
            LinphoneAddress address = null;
            try {
                address = lc.interpretUrl(sipUri);
            } catch (Exception e) {
                Timber.loge("13111016", ErrorCodeParser.INSTANCE.getMessage("13111016"));
            }
            if (address != null) {
                chatRoom = lc.getChatRoom(address); //获取此聊天室的句柄
                chatRoom.markAsRead();
            }
        }
    }

    /*
     * Send SMS
     */
    public static void sendTextMessage(String sipUri, String message, HashMap<String, String> headers) {
        // Ordinary command messages are hex-encoded before sending. System messages and messages
        // with no cmd at all are sent exactly as given.
        String cmd = headers.get("X-phone_cmd") ;
        // 非系统消息需要hex编码
        if(!TextUtils.isEmpty(cmd) && !"system".equals(cmd)){
            message = DataFormatUtil.str2HexStr(message);
        }
        Timber.log("SipPhoneUtil","sendTextMessage","sipUri:"+ sipUri +",message:"
                + message +",charroom:"+ (chatRoom == null)+",cmd= "+cmd);
        // The previous room is dropped so that each send resolves the room for this sipUri again.
        // An empty or null sipUri leaves chatRoom null, and sendTextMessageMethod then reports the
        // send as failed.
        chatRoom = null;
        if (chatRoom == null) {
            if (sipUri != null && !sipUri.equals("")) {
                initChatRoom(sipUri);
            }
        }

        if (LinphoneManager.isInstanciated() && LinphoneManager.getLc() != null) {
            LinphoneCore.LinphoneLimeState state = LinphoneManager.getLc().getLimeEncryption();

            // Sending goes ahead when LIME encryption is disabled or preferred, or when it is
            // mandatory and the room supports it. In any other case the send fails at once: system
            // messages report through onSystemMsgResult, other messages mark their stored row with
            // state 1, and an exception record is uploaded.
            if (state == LinphoneCore.LinphoneLimeState.Disabled || state == LinphoneCore.LinphoneLimeState.Preferred
                    || (state == LinphoneCore.LinphoneLimeState.Mandatory && chatRoom != null && chatRoom.islimeAvailable())) {
                sendTextMessageMethod(message, sipUri, headers);
                // The room is marked read after the message has been handed over for sending.
                if (chatRoom != null) {
                    chatRoom.markAsRead();
                }

            } else {
                Timber.e("11111", "发送短信LinphoneLimeState状态异常");
                ExceptionUpload.INSTANCE.messageSendExceptionUpload("-1","发送短信LinphoneLimeState状态异常",
                        ""+headers.get("X-phone_num"),""+headers.get("token"),headers.get("X-phone_imsi"),message);
                if( "system".equals(cmd)){
                    onSystemMsgResult(message,false);
                }else{
                    updateMessageSendState(1,headers);
                }
            }
        } else {
            // Without an instantiated manager and a running core the send fails straight away, and
            // the failure is reported the same way as for a LIME refusal.
            Timber.loge("1111", "LinphoneManager没有初始化，或getLc为空");
            if( "system".equals(cmd)){
                onSystemMsgResult(message,false);
            }else{
                updateMessageSendState(1,headers);
            }
            ExceptionUpload.INSTANCE.messageSendExceptionUpload("-1","LinphoneManager没有初始化，或getLc为空",
                    ""+headers.get("X-phone_num"),""+headers.get("token"),headers.get("X-phone_imsi"),message);
        }
    }

    /**
     * Creates the chat message, attaches a state listener and the custom headers, and then sends
     * it. It needs a chat room, non-empty text and a reachable network. An unreachable network and
     * the other missing pieces are reported in separate branches, each as a failed send.
     */
    private static void sendTextMessageMethod(String messageToSend, String sipUri, HashMap<String, String> headers) {
        final String cmd = headers.get("X-phone_cmd") ;
        LinphoneCore linPhoneCore = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        // A missing core counts as an unreachable network.
        boolean isNetworkReachable = linPhoneCore != null ? linPhoneCore.isNetworkReachable() : false;
        if (newChatConversation && chatRoom == null) {
            if (sipUri != null && !sipUri.equals("")) {
                initChatRoom(sipUri);
            }
        }

        if (chatRoom != null && messageToSend != null && messageToSend.length() > 0 && isNetworkReachable) {
            final LinphoneChatMessage message = chatRoom.createLinphoneChatMessage(messageToSend);
            message.setListener(new LinphoneChatMessage.LinphoneChatMessageListener() {
                @Override
                public void onLinphoneChatMessageStateChanged(LinphoneChatMessage msg, LinphoneChatMessage.State state) {
                    Timber.d("onLinphoneChatMessageStateChanged state = " + state.value()+
                    "token:"+msg.getCustomHeader("X-phone_token") );
                    // InProgress and Delivered count as success. Every other state counts as
                    // failure and is uploaded with the message's protocol code and reason text.
                    boolean result = false;
                    // The command is read back from the message's own header, so each callback
                    // routes by the cmd that message was sent with. A system message turns the
                    // original text into an OnSystemMsgResult.
                    final String cmd = msg.getCustomHeader("X-phone_cmd") ;
                    if (state == LinphoneChatMessage.State.InProgress
                            || state == LinphoneChatMessage.State.Delivered) {
                        result = true;
                    }
                    if("system".equals(cmd)){
                        onSystemMsgResult(messageToSend,result);
                    }else {
                        // Headers are rebuilt from the message's custom headers, and X-phone_token
                        // is mapped back to the token key that updateMessageSendState uses to find
                        // the stored row.
                        HashMap<String, String> stateHeaders = new HashMap<>(); //通知小程序更新状态
                        stateHeaders.put("X-phone_num", msg.getCustomHeader("X-phone_num"));
                        stateHeaders.put("X-phone_imsi", msg.getCustomHeader("X-phone_imsi"));
                        stateHeaders.put("token", msg.getCustomHeader("X-phone_token"));
                        updateMessageSendState(result ? 0 : 1, stateHeaders);
                    }
                    if(!result){
                        // The failure upload takes number, token and imsi from the headers map of
                        // the original send call, not from the message's own headers.
                        ExceptionUpload.INSTANCE.messageSendExceptionUpload(""+msg.getErrorInfo().getProtocolCode(),
                                msg.getErrorInfo().getReason().toString(),""+headers.get("X-phone_num"),
                                ""+headers.get("token"),headers.get("X-phone_imsi"),messageToSend);
                    }
                }

                public void uCLinphoneChatMessageFileReceivedArriveID(LinphoneChatMessage message, String msg_token, String msg_code) {
                    Timber.d("uCLinphoneChatMessageFileReceivedArriveID msg_token = "+msg_token+ ",msg_code = "+msg_code);
                }


                @Override
                public void onLinphoneChatMessageFileTransferReceived(LinphoneChatMessage linphoneChatMessage, LinphoneContent linphoneContent, LinphoneBuffer linphoneBuffer) {
                    Log.e("info","=====onLinphoneChatMessageFileTransferReceived=====");
                }

                @Override
                public void onLinphoneChatMessageFileTransferSent(LinphoneChatMessage linphoneChatMessage, LinphoneContent linphoneContent, int i, int i1, LinphoneBuffer linphoneBuffer) {
                    Log.e("info","=====onLinphoneChatMessageFileTransferSent=====");
                }

                @Override
                public void onLinphoneChatMessageFileTransferProgressChanged(LinphoneChatMessage linphoneChatMessage, LinphoneContent linphoneContent, int i, int i1) {
                    Log.e("info","=====onLinphoneChatMessageFileTransferProgressChanged=====");
                }
            });

            // Headers are attached before sendChatMessage, so they travel with the message to the
            // peer.
            initMessageHeader(message, headers);
            chatRoom.sendChatMessage(message);
            chatRoom.getPeerAddress();
            //加入监听器统计
            message.setListener(LinphoneManager.getInstance());
            Timber.log("SipPhoneUtil","sendTextMessageMethod","Sent message current status: " + message.getStatus());
        } else if (!isNetworkReachable) {
            // Network failure: a level-3 error is logged and the network-exception text is
            // uploaded. The send is then marked failed according to its command type.
            Timber.loge("13111006", ErrorCodeParser.INSTANCE.getLevelMessage("13111006", "3"));
            ExceptionUpload.INSTANCE.messageSendExceptionUpload("-1",
                    SimboxApp.getInstance().getString(R.string.network_exception),
                    ""+headers.get("X-phone_num"),""+headers.get("token"),headers.get("X-phone_imsi"),messageToSend);
            if( "system".equals(cmd)){
                onSystemMsgResult(messageToSend,false);
            }else{
                updateMessageSendState(1, headers);
            }
        } else {
            // Reached when the network is reachable but there is no chat room or the text is
            // empty. It is reported as an unknown error.
            if( "system".equals(cmd)){
                onSystemMsgResult(messageToSend,false);
            }else{
                updateMessageSendState(1, headers); //通知小程序更新状态
            }
            ExceptionUpload.INSTANCE.messageSendExceptionUpload("-1",
                    SimboxApp.getInstance().getString(R.string.unknow_error),
                    ""+headers.get("X-phone_num"),""+headers.get("token"),headers.get("X-phone_imsi"),messageToSend);
        }
    }

    /**
     * Expects msg to be a JSON object with code and msg fields, and posts them together with the
     * success flag on the event bus. A message that is not JSON, or lacks either field, is dropped
     * without posting any event.
     */
    public static void onSystemMsgResult(String msg, boolean result){
        try {
            JSONObject jsonObject = new JSONObject(msg);
            OnSystemMsgResult onSystemMsgResult = new OnSystemMsgResult();
            onSystemMsgResult.setCode(jsonObject.getString("code"));
            onSystemMsgResult.setMsg(jsonObject.getString("msg"));
            onSystemMsgResult.setSuccess(result);
            EventBusUtil.post(onSystemMsgResult);
        }catch (Exception e){

        }


    }
    private static void initMessageHeader(LinphoneChatMessage message, HashMap<String, String> headers) {
        // Copies the recipient number and SIM imsi into custom headers. System commands also get
        // expireTime 0, and every message gets X-phone_cmd and X-phone_token.
        message.addCustomHeader("X-phone_num", headers.get("X-phone_num"));//接收短信人
        message.addCustomHeader("X-phone_imsi", headers.get("X-phone_imsi"));//接收短信卡
        TextUtils.isEmpty(headers.get("X-phone_cmd"));
        String cmd = headers.get("X-phone_cmd");
        if("system".equals(cmd)){
            message.addCustomHeader("expireTime", "0");
        }
        String token = headers.get("token");
        // A missing token is replaced by the current time from DeviceUtil, so every sent message
        // carries a token that the state callback can use to find its row.
        if(TextUtils.isEmpty(token)){
            token = DeviceUtil.getCurrentTime();
        }
        message.addCustomHeader("X-phone_cmd",cmd); //短信的命令值
        message.addCustomHeader("X-phone_token",token); //消息的唯一标记时间戳
        Timber.d("sendTextMessageMethod cmd = "+cmd+",token = "+token);
    }

    public static void deleteAccount(int index) {
        // The auth info is looked up before the config is removed, because getAuthInfo reads the
        // identity from the config at the same index.
        LinphoneAuthInfo authInfo = getAuthInfo(index);
        if (authInfo != null) {
            getLc().removeAuthInfo(authInfo);
        }
        LinphoneProxyConfig prxCfg = getProxyConfig(index);
        if (prxCfg != null) {
            getLc().removeProxyConfig(prxCfg);
        }
        // With configs left, resetDefaultProxyConfig picks the new default. With none left, the
        // default is cleared. Registration is refreshed in both cases.
        if (getLc().getProxyConfigList().length != 0) {
            resetDefaultProxyConfig();
        } else {
            getLc().setDefaultProxyConfig(null);
        }
        getLc().refreshRegisters();
    }

    private static LinphoneProxyConfig getProxyConfig(int index) {
        LinphoneProxyConfig[] prxCfg = getLc().getProxyConfigList();
        // Returns null for an index outside the current list, for example index 2 on a list of two
        // configs, or any negative index.
        if (index < 0 || index >= prxCfg.length) {
            return null;
        }
        return prxCfg[index];
    }

    private  static  LinphoneCore getLc(){
        // Returns null and logs error 13111010 when LinphoneManager was never instantiated.
        // Otherwise it returns what the manager gives, which can still be null after the manager
        // is destroyed.
        if (!LinphoneManager.isInstanciated()) {
            Timber.loge("13111010",ErrorCodeParser.INSTANCE.getMessage("13111010"));
            String flag = LinphoneManager.isInstanciated() ? "true":"false";
            Timber.log("SipPhoneUtil","getLc","isInstanciated = "+flag);
            return null;
        }
        return LinphoneManager.getLcIfManagerNotDestroyedOrNull();
    }

    private static LinphoneAuthInfo getAuthInfo(int index) {
        // Finds credentials by parsing the identity of the config at the index and looking them up
        // by its username and domain, with no realm. An identity that cannot be parsed is printed
        // and gives null.
        LinphoneProxyConfig prxy = getProxyConfig(index);
        if (prxy == null) {
            return null;
        }
        try {
            LinphoneAddress addr = LinphoneCoreFactory.instance().createLinphoneAddress(prxy.getIdentity());
            return getLc().findAuthInfo(addr.getUserName(), null, addr.getDomain());
        } catch (LinphoneCoreException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void resetDefaultProxyConfig() {
        // Makes the first register-enabled config the default. If none is enabled, an existing
        // default is kept, and only a null default falls back to config 0.
        int count = getLc().getProxyConfigList().length;
        for (int i = 0; i < count; i++) {
            if (isAccountEnabled(i)) {
                getLc().setDefaultProxyConfig(getProxyConfig(i));
                break;
            }
        }
        if (getLc().getDefaultProxyConfig() == null) { // No enabled account, use the first
            getLc().setDefaultProxyConfig(getProxyConfig(0));
        }
    }

    public static boolean isAccountEnabled(int index) {
        // The index must be within the config list, because getProxyConfig returns null for any
        // other index.
        return getProxyConfig(index).registerEnabled();
    }

    public static void showSipAccountNumber() {
        // Deletes the stored accounts even though it mostly logs. The count is read once before
        // the loop, and deletion goes by index from 0 upward.
        int nbAccounts = LinphonePreferences.instance().getAccountCount();
        for (int index = 0; index < nbAccounts; index++) {
            String username = LinphonePreferences.instance().getAccountUsername(index);
            String domain = LinphonePreferences.instance().getAccountDomain(index);
            String identity = "sip:" + username + "@" + domain;
            Timber.d("deleteSipAccountNumber username = " + username + ", domain = " + domain);
            LinphonePreferences.instance().deleteAccount(index);
        }
    }

    /**
     * 更新消息发送状态
     * @param state 0成功 1失败
     * @param message 含号码、imsi、token
     */
    public static void updateMessageSendState(final int state, final HashMap<String, String> message){
        try {
            // Writes status 0 (sent) or 1 (failed) into the web-layer message table row matched by
            // number, imsi and token. For example, state 1 builds the JSON {"status":1}.
            String storage = "{\"status\":"+state+"}";
            JSONObject jsonObject = new JSONObject(storage);
            WXCacheModule wxCacheModule = new WXCacheModule();
            wxCacheModule.updateTable("message",jsonObject,"number='"+message.get("X-phone_num")
                    +"' and imsi='"+message.get("X-phone_imsi")+"' and token="+message.get("token"),new com.lansatra.simbox.weex.module.CallBack() {
                @Override
                public void invoke(Object o) {
                    // Only when the update callback returns "1" is OnUpdateMsgState posted, built
                    // with 1 and the header map. Any exception is printed, and nothing is posted.
                    if("1".equals(o)){
                        EventBusUtil.post(new OnUpdateMsgState(1,message));
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();

        }
    }
    /**
     * 查询设备状态
     * @param imsi
     */
    private static void queryDeviceIfOnline(String imsi) {
        // Looks up the SIM by imsi in the cached cardInfo table, then its device by csImei in the
        // device table. The device list is fetched again from the server when either lookup comes
        // back empty or the device's connectStatus is not "1".
        WXCacheModule wxCacheModule = new WXCacheModule();
        wxCacheModule.queryTable("cardInfo","imsi='"+escapeSqlLiteral(imsi)+"'","","", new com.lansatra.simbox.weex.module.CallBack() {
            @Override
            public void invoke(Object o) {
                try {
                    List list = (ArrayList)o;
                    if(list.size() == 0){
                        HttpUtil.INSTANCE.queryDeviceList();
                    }else{
                        HashMap deviceInfo = (HashMap)list.get(0);
                        String csImei = (String) deviceInfo.get("csImei");
                        new WXCacheModule().queryTable("device","imei='"+escapeSqlLiteral(csImei)+"'","","", new com.lansatra.simbox.weex.module.CallBack() {
                            @Override
                            public void invoke(Object result) {
                                try {
                                    List devices = (ArrayList)result;
                                    if(devices.size() == 0){
                                        HttpUtil.INSTANCE.queryDeviceList();
                                    }else if(!"1".equals((String) ((HashMap)devices.get(0)).get("connectStatus"))){
                                        HttpUtil.INSTANCE.queryDeviceList();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

    }
    /**
     * 设备不在线时提示设备已重新连接
     * @param imei  设备号
     */
    private static void queryDeviceIfOnlineByImei(String imei) {
        WXCacheModule wxCacheModule = new WXCacheModule();
        // Shows the reconnected toast only when the device is known locally and its cached
        // deviceSipState is not "1", meaning it was recorded as offline. An unknown imei shows
        // nothing.
        wxCacheModule.queryTable("device","imei='"+escapeSqlLiteral(imei)+"'","","", new com.lansatra.simbox.weex.module.CallBack() {
            @Override
            public void invoke(Object o) {
                try {
                    List list = (ArrayList)o;
                    if(!list.isEmpty()){
                        HashMap deviceInfo = (HashMap)list.get(0);
                        //deviceSipState 0是断线，1是在线
                        String deviceSipState = (String) deviceInfo.get("deviceSipState");
                        if(!"1".equals(deviceSipState)){
                            ToastUtils.makeToastOnUIShort(String.format(SimboxApp.getInstance().getString(R.string.device_reconnected),imei));

                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Doubles every single quote for use in a SQL string literal, so O'Neil becomes O''Neil. Null
     * stays null, and string concatenation then writes it as the text null.
     */
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public static void receivedMessage(String msg, String num, String imsi,String cmd, String token,long time) {
        // The number is normalised by hasContryCode before anything else, so storage and duplicate
        // checks both see the normalised form.
        num = DeviceUtil.hasContryCode(num);
        LogUtils.dTag(SipPhoneUtil.class.getName() + "  receivedMessage", msg, num, imsi, cmd, token,time);
        switch (cmd) {
            case "system": {   //系统消息
                try {
                    // A plain "receipt" text and JSON without a code are ignored. The code inside
                    // the JSON, not cmd, becomes the command passed to receivedSystemMessage.
                    if("receipt".equals(msg)){
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(msg);
                    if(!jsonObject.has("code")){
                        return;
                    }
                    String code = jsonObject.getString("code");
                    receivedSystemMessage(msg,num,imsi,code,token,time);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            }
            default: {
                // Ordinary messages need both a number and an imsi. When either is empty, the
                // inner checks only log which one is missing, and nothing is stored.
                if (TextUtils.isEmpty(num) || TextUtils.isEmpty(imsi)) {
                    if(TextUtils.isEmpty(num)){
                        Timber.d("receivedMessage phone_num is null");
                    }else if(TextUtils.isEmpty(imsi)){
                        Timber.d("receivedMessage imsi is null");
                    }else if(TextUtils.isEmpty(cmd)){
                        Timber.d("receivedMessage cmd is null");
                    }else{
                        Timber.d("receivedMessage phone_num imsi cmd is null");
                    }
                    return;
                }
                //解码
                String hexStr2Str = DataFormatUtil.hexStr2Str(msg);
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("number",num);
                params.put("imsi",imsi);
                ContentValues contentValues = new ContentValues();
                contentValues.put("text",hexStr2Str);
                contentValues.put("number", num );
                contentValues.put("imsi", imsi );
                contentValues.put("status", 0 );
                contentValues.put("msgFrom", "0" );
                contentValues.put("time",time);
                contentValues.put("isGroup", 0);
                contentValues.put("isRead", 0 );
                contentValues.put("isDelete", 0);
                // A missing token is replaced by the current time. The token then serves as the
                // duplicate key: a message whose token already exists in the message store is not
                // saved again.
                if(TextUtils.isEmpty(token)){
                    token = DeviceUtil.getCurrentTime();
                }
                contentValues.put("token", token);
                if (!DatabaseSupportHelper.getInstance(SimboxApp.getInstance()).existsMmsWhitToken(token)) {
                    saveMissedMms(contentValues, num, params, token,false);
                }
                break;
            }
        }
    }

    /**
     * Dispatches a system message by its code. Most payloads are JSON whose msg or data field
     * holds the body, sometimes hex-encoded. Unknown codes are ignored, and each case catches its
     * own parse errors, though several catch only JSONException.
     */
    public static void receivedSystemMessage(String msg, String num, String imsi,String cmd, String token,long time) {
        Timber.d("receivedSystemMessage :  msg= +"+msg +",num ="+num+",imsi=" + imsi+",cmd = "+cmd + ",token = "+token+",time = "+ time);
        Gson gson = new Gson();
        LogUtils.dTag(SipPhoneUtil.class.getName() + "  receivedSystemMessage", msg, num, imsi, cmd, token,time);
        switch (cmd) {
            // Summary of missed items. The msg field holds a hex-encoded JSON array, and each
            // entry whose token has not been seen is stored either as an unread text (type 1) or
            // as a missed call. Missed calls carry the devices-lost-calls tip as their notice
            // text, and that notice uses this message's time.
            case "11660001": {   //未读电话和短信汇总
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    JSONArray jsonArray = new JSONArray(DataFormatUtil.hexStr2Str(jsonObject.getString("msg")));
                    Timber.d("receivedMessage 11660001 jsonArray = "+jsonArray.toString());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jobj = jsonArray.getJSONObject(i);
                        String phone_num = jobj.getString("number");
                        phone_num = DeviceUtil.hasContryCode(phone_num);
                        String mi_num = jobj.getString("imsi");
                        int type = jobj.getInt("type"); // 1信息；其他为电话
                        String msgTime = jobj.getString("time");
                        String msgToken = jobj.getString("token");

                        ContentValues v = new ContentValues();
                        v.put("number", phone_num);
                        v.put("imsi", mi_num);
                        v.put("token", msgToken);
                        //判断是否存在
                        if (!DatabaseSupportHelper.getInstance(SimboxApp.getInstance()).existsMmsWhitToken(msgToken)) {
                            if (type == 1) {
                                Map<String, Object> params = new HashMap<String, Object>();
                                params.put("number",phone_num);
                                params.put("imsi",mi_num);
                                v.put("text", DataFormatUtil.hexStr2Str(jobj.getString("message")));
                                v.put("status", 0);
                                v.put("msgFrom", "0" );
                                v.put("time", msgTime);
                                v.put("isGroup", 0);
                                v.put("isRead", 0);
                                v.put("isDelete", 0);
                                SipPhoneUtil.saveMissedMms(v, phone_num, params,token,true);
                            } else {
                                String text = SimboxApp.getInstance().getString(R.string.devices_lost_calls_tip);
                                v.put("dialStatus", 1);
                                v.put("duration", 0);
                                v.put("startTime", msgTime);
                                SipPhoneUtil.saveMissedPhone(v, phone_num, true,text, ""+ time);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Timber.d("MIFI_CMD_MISSED_NOTIFY e = " + e.getMessage());
                }
                break;
            }
            // Marks the current dial as CONNECT in preferences and sends kNotifi_ConnectCall to
            // the web layer.
            case "11660002": {
                Timber.d("receivedMessage MIFI_CMD_ON_ANSWER = " + msg);
                //sip接通 更新小程序标志位 正在接听
                SharedPreferencesUtils.putString(SimboxApp.getInstance(), "CURRENT_DIAL_STATUS", "CONNECT"); //设置当前接通状态
                //发送通知给小程序
                WXUtil.onNotifyAllToWx("kNotifi_ConnectCall",null);
                break;
            }
            // The msg field holds a JSON list of SIM info. compareSimExsit returns the cards to
            // report, and each card that has both an imsi and a cardName opens a dialog naming its
            // slot.
            case "11660003": { // 更新sim卡信息
                Timber.d("receivedMessage BOX_NOTIFY_UPDATE_SIM_INFO = " + msg);
                try {
                    JSONObject simJsonObject = new JSONObject(msg);
                    String simMsg = simJsonObject.getString("msg");
                    List<SimInfo> simList = gson.fromJson(simMsg, new TypeToken<List<SimInfo>>() {
                    }.getType());
                    for (Object item : DatabaseSupportHelper.getInstance(SimboxApp.getInstance()).compareSimExsit(simList)) {
                        HashMap<String, String> map = (HashMap<String, String>) item;
                        String s = map.get("imsi");
                        String cn = map.get("cardName");
                        String slot = map.get("slotNo");
                        Timber.d("s = " + s + ", cn = " + cn);
                        if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(cn)) {
                            // Slots are shown counting from one, so slotNo "0" appears as slot 1.
                            int slotNo = Integer.parseInt(slot)+1;
                            DialogUtil.createOneButtonDialog(SimboxApp.getInstance(),SimboxApp.getInstance().getString(R.string.tip),SimboxApp.getInstance().getString(R.string.your)+" "+slotNo+SimboxApp.getInstance().getString(R.string.the_card_in_the_slot_has_been_pulled_out),null,true,true).show();
                        }
                    }

                    Timber.d("receivedMessage BOX_NOTIFY_UPDATE_SIM_INFO simInfoList = " + simList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            // Parses a single SIM status object from msg and writes it to the database.
            case "11660004": {
                Timber.d("receivedMessage BOX_NOTIFY_UPDATE_SIM_STATUS_INFO = " + msg);
                try {
                    JSONObject jsonObject1 = new JSONObject(msg);
                    String s = jsonObject1.getString("msg");
                    SimStatusInfo info = gson.fromJson(s, SimStatusInfo.class);
                    Timber.d("receivedMessage BOX_NOTIFY_UPDATE_SIM_STATUS_INFO info = " + info);
                    DatabaseSupportHelper.getInstance(SimboxApp.getInstance()).updateSimStatusInfo(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            // Call-history entry. The msg field is a hex-encoded JSON object read with fastjson,
            // and it is stored through updateDialHistoryByToken unless its token already exists in
            // dial history. The token and csImei are passed separately rather than placed in the
            // values.
            case "11660011": { //通话记录
                try {
                    Timber.d("APP_CMD_UPDATE_DIALING_HISTORY msg = " +msg);
                    JSONObject jsonObject1 = new JSONObject(msg);
                    String jsonstr  = jsonObject1.getString("msg");
                    String historyJsonStr = DataFormatUtil.hexStr2Str(jsonstr);
                    com.alibaba.fastjson.JSONObject j = JSON.parseObject(historyJsonStr);
                    String t_num = j.getString("number");
                    String t_mi = j.getString("imsi");
                    int isDel = j.getInteger("isDelete");
                    float duration = j.getFloat("duration");
                    int status = j.getInteger("dialStatus");
                    String historyToken = j.getString("token");
                    int isRead = j.getInteger("isRead");
                    String start_time = j.getString("startTime");
                    String csImei = j.getString("csImei");

                    ContentValues callHisValues = new ContentValues();
                    callHisValues.put("number", t_num);
                    callHisValues.put("imsi",t_mi);
                    callHisValues.put("isDelete", isDel);
                    callHisValues.put("duration", duration);
                    callHisValues.put("dialStatus", status);
                    callHisValues.put("isRead", isRead);
                    callHisValues.put("startTime",start_time);

                    if (!DatabaseSupportHelper.getInstance(SimboxApp.getInstance()).existsDialHistoryWhitToken(historyToken)) {
                        DatabaseSupportHelper.getInstance(SimboxApp.getInstance()).updateDialHistoryByToken(callHisValues,t_num,false,csImei,historyToken,status);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            // Message-history entry, also hex-encoded JSON. Its text is hex-decoded once more, and
            // when msgFrom is "1" it carries one extra layer and is decoded twice in total.
            case "11660012": { //短信记录

                try {
                    Timber.d("APP_CMD_UPDATE_MMS_HISTORY msg = " +msg);
                    JSONObject jsonObject = new JSONObject(msg);
                    String jsonstr  = jsonObject.getString("msg");
                    //解码
                    String historyJsonStr = DataFormatUtil.hexStr2Str(jsonstr);
                    com.alibaba.fastjson.JSONObject j = JSON.parseObject(historyJsonStr);
                    String t_mi = j.getString("imsi");
                    String msgFrom = j.getString("msgFrom");
                    String start_time = j.getString("time");
                    int isGroup = j.getInteger("isGroup");
                    int isRead = j.getInteger("isRead");
                    int isDel = j.getInteger("isDelete");
                    String text = j.getString("text");
                    text = DataFormatUtil.hexStr2Str(text);
                    if ("1".equals(msgFrom)){
                        text = DataFormatUtil.hexStr2Str(text);
                    }

                    String phone_num = j.getString("number");
                    int status = j.getInteger("status");
                    String msgToken = j.getString("token");
                    String csImei = j.getString("csImei");
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("number",phone_num);
                    params.put("imsi",t_mi);
                    ContentValues messageValues = new ContentValues();
                    messageValues.put("imsi",t_mi);
                    messageValues.put("msgFrom", msgFrom );
                    messageValues.put("time", start_time);
                    messageValues.put("isGroup", isGroup);
                    messageValues.put("isRead", isRead);
                    messageValues.put("isDelete", isDel);
                    messageValues.put("number",phone_num);
                    messageValues.put("status", status);
                    messageValues.put("text", text);
                    messageValues.put("token", msgToken);
                    if (!DatabaseSupportHelper.getInstance(SimboxApp.getInstance()).existsMmsWhitToken(msgToken)) {
                        DatabaseSupportHelper.getInstance(SimboxApp.getInstance()).updateMmsByToken(messageValues, phone_num, params,false,msgToken,csImei);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            // Works like 11660003 but shows a toast for each reported card. Then, for every SIM in
            // the list, it looks up the slot state, stores it with the card name and shows one of
            // three toasts: 2 uses the slot-unchanged text, 1 the slot-changed text, and any other
            // value the card-inserted text.
            case "11660013": { // 更新sim卡信息并提示插槽变化
                Timber.d("receivedMessage BOX_NOTIFY_UPDATE_SIM_INFO = " + msg);
                try {
                    List<SimInfo> simList = gson.fromJson(new JSONObject(msg).getString("msg"), new TypeToken<List<SimInfo>>() {
                    }.getType());
                    for (Object item : DatabaseSupportHelper.getInstance(SimboxApp.getInstance()).compareSimExsit(simList)) {
                        HashMap<String, String> map = (HashMap<String, String>) item;
                        String s = map.get("imsi");
                        String cn = map.get("cardName");
                        Timber.d("s = " + s + ", cn = " + cn);
                        ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().getString(R.string.Card) + cn + "，imsi：" + s + SimboxApp.getInstance().getString(R.string.SIM_card_pulled_out));
                    }
                    for (SimInfo info : simList) {
                        int simSlotState = DatabaseSupportHelper.getInstance(SimboxApp.getInstance()).querySimSlot(info.getImsi(), String.valueOf(info.getSlotNo()));
                        Timber.d("BOX_NOTIFY_UPDATE_SIM_INFO simSlotState = " + simSlotState);
                        DatabaseSupportHelper.getInstance(SimboxApp.getInstance()).updateSimStatusInfo(info.getImsi(), String.valueOf(simSlotState), info.getCardName());
                        if (simSlotState == 2) {
                            ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().getString(R.string.Card) + info.getCardName() + SimboxApp.getInstance().getString(R.string.Slot) + simSlotState + SimboxApp.getInstance().getString(R.string.SIM_slot_is_not_changed));
                        } else if (simSlotState == 1) {
                            ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().getString(R.string.Card) + info.getCardName() + SimboxApp.getInstance().getString(R.string.Slot) + simSlotState + SimboxApp.getInstance().getString(R.string.SIM_slot_is_changed));
                        } else {
                            ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().getString(R.string.Card) + info.getCardName() + SimboxApp.getInstance().getString(R.string.Slot) + simSlotState + SimboxApp.getInstance().getString(R.string.SIM_card_insert));
                        }
                    }
                    Timber.d("receivedMessage BOX_NOTIFY_UPDATE_SIM_INFO simInfoList = " + simList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            // Parses a storage-level status object from msg and hands it to
            // updateSimStatusInfoStorage.
            case "11660014": {
                Timber.d("receivedMessage BOX_NOTIFY_UPDATE_SIM_STATUS_INFO = " + msg);
                try {
                    SimStatusInfoStorage storage = gson.fromJson(new JSONObject(msg).getString("msg"), SimStatusInfoStorage.class);
                    Timber.d("receivedMessage APP_CMD_UPDATE_SIM_STATUS_INFO info = " + storage);
                    DatabaseSupportHelper.getInstance(SimboxApp.getInstance()).updateSimStatusInfoStorage(storage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            // Firmware check, only for devices present in the local database. When fota_version
            // differs from runtime_version, the new version is saved and a FireGlobalEvent is
            // posted. A notification is shown too when no download is running, this device has not
            // shown an update notice yet and the firmware-update screen is not in front. Equal
            // versions clear the update fields without a toast, and any exception drops the
            // message without a trace.
            case "11660019": { // 设备固件版本检查
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    Map<String, Object> params = new HashMap<>();
                    params.put("code", jsonObject.getString("code"));
                    String csimei = jsonObject.getString("imei");
                    if (TextUtils.isEmpty(csimei)) {
                        return;
                    }
                    if (DatabaseSupportHelper.getInstance(SimboxApp.getInstance()).existDevice(csimei)) {
                        params.put("imei", csimei);
                        String fotaVersion = jsonObject.getString("fota_version");
                        String runtimeVersion = jsonObject.getString("runtime_version");
                        boolean download = jsonObject.getBoolean("download");
                        params.put("fota_version", fotaVersion);
                        params.put("runtime_version", runtimeVersion);
                        params.put("download", download);
                        if (fotaVersion != null && !fotaVersion.equals(runtimeVersion)) {
                            if(!download && !SimboxNotificationManager.INSTANCE.hadShowDeviceUpdate(csimei) && !(ActivityStackManager.getInstance().currentActivity() instanceof FirmwareUpdateActivity)) { //没有升级 通知用户升级
                                //发送消息通知
                                SimboxNotificationManager.INSTANCE.showDeviceUpdateNotification(csimei, fotaVersion, SimboxApp.getInstance(), DeviceUtil.getCurrentTime());
                                SharedPreferencesUtils.putBoolean(SimboxApp.getInstance(), csimei+"KEY_DEVICE_FIND_NEW_VERSION", true); //状态设置
                            }
                            //弹窗
                            EventBusUtil.post(new FireGlobalEvent("11660019", params));
                            updateDeviceNewVersion(csimei,fotaVersion);
                        } else { //SIM box 固件版本一致 状态设置
                            releaseDeviceUpdating(csimei,"1",false);
                        }
                    }
                } catch (Exception e) {
                }
                break;
            }
            // Update result for a known device. The state goes to releaseDeviceUpdating, which
            // toasts success only for "1".
            case "11660020": { // 设备升级结果
                try{
                    JSONObject jsonObject = new JSONObject(msg);
                    String imei = jsonObject.getString("imei");
                    if(TextUtils.isEmpty(imei)){
                        return;
                    }
                    if(DatabaseSupportHelper.getInstance(SimboxApp.getInstance()).existDevice(imei)){ //只针对当前用户下有的设备升级提醒
                        releaseDeviceUpdating(imei, jsonObject.getString("state"),true);
                    }
                }catch (Exception e){
                }
                break;
            }
            // Clears the update fields of a known device and reports it with state "0", which
            // releaseDeviceUpdating shows as the failure toast.
            case "11660030": {
                try{
                    JSONObject jsonObject = new JSONObject(msg);
                    String imei = jsonObject.getString("imei");
                    if(TextUtils.isEmpty(imei)){
                        return;
                    }
                    if(DatabaseSupportHelper.getInstance(SimboxApp.getInstance()).existDevice(imei)){ //只针对当前用户下有的设备升级提醒
                        releaseDeviceUpdating(imei, "0",true);
                    }
                }catch (Exception e){
                }

                break;
            }
            // Logged in elsewhere. The login flags are cleared first, so refreshRegisters and
            // addAuthInfo become no-ops. Then any call is ended with reason 754, quit removes the
            // SIP accounts, notifications are cancelled and the logout dialog starts as a new
            // task.
            case "14660003": { // 账号在其他地方登录
                Timber.d("打印指令响应：账号在其他地方登录");
                SharedPreferencesUtils.putBoolean(SimboxApp.getInstance().getApplicationContext(), "login_success", false);
                SharedPreferencesUtils.putBoolean(SimboxApp.getInstance().getApplicationContext(), "KEY_LOGIN_SUCCESS", false);
                SharedPreferencesUtils.putInt(SimboxApp.getInstance(), "arrow_where", 0);
                endIfInCall(APP_LOGINED_ON_OTHER_DEVICE,"APP_LOGINED_ON_OTHER_DEVICE");
                quit(SimboxApp.getInstance());
                SimboxNotificationManager.INSTANCE.cancelAll();
                Intent intent = new Intent(SimboxApp.getInstance(),DialogActivity.class);
                intent.putExtra("type",DialogActivity.Companion.getTYPE_LOGOUT());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SimboxApp.getInstance().startActivity(intent);
                break;
            }
            // Device SIP back online: a toast appears if the device was offline, the offline
            // dialog is dismissed and OnDeviceConnected is posted. The device list is fetched
            // again even when parsing the data fails.
            case "14660005": { //设备sip在线
                try{
                    JSONObject device = new JSONObject(msg).getJSONObject("data");
                    String imei = device.getString("imei");
                    queryDeviceIfOnlineByImei(imei);
                    RequestLooper.stopDeviceOffLineDialog();
                    EventBusUtil.post(new OnDeviceConnected(imei));
                }catch (Exception e){
                    e.printStackTrace();
                    Timber.d("设备sip重新连接数据解析异常:"+msg);
                }
                HttpUtil.INSTANCE.queryDeviceList();
                break;
            }
            // Device SIP offline: the device list is fetched again before parsing, and then the
            // offline dialog starts for that imei.
            case "14660006": { //设备sip断线
                HttpUtil.INSTANCE.queryDeviceList();
                try{
                    JSONObject device = new JSONObject(msg).getJSONObject("data");
                    String imei = device.getString("imei");
                    RequestLooper.startDeviceOffLineDialog(imei);
                }catch (Exception e){
                    e.printStackTrace();
                    Timber.d("设备sip断线数据解析异常:"+msg);
                }
                break;
            }
            // Forced logout. The teardown matches 14660003 but uses reason 755, and instead of the
            // dialog the web module's logout runs on the current activity when one exists.
            case "14660007": { // 强制登出
                SharedPreferencesUtils.putBoolean(SimboxApp.getInstance().getApplicationContext(), "login_success", false);
                SharedPreferencesUtils.putBoolean(SimboxApp.getInstance().getApplicationContext(), "KEY_LOGIN_SUCCESS", false);
                SharedPreferencesUtils.putInt(SimboxApp.getInstance(), "arrow_where", 0);
                endIfInCall(APP_FORCED_LOGOUT, "APP_FORCED_LOGOUT");
                quit(SimboxApp.getInstance());
                SimboxNotificationManager.INSTANCE.cancelAll();
                if(ActivityStackManager.getInstance().currentActivity()!= null) {
                    new WXOperationModule().logout( ActivityStackManager.getInstance().currentActivity());
                }
                break;
            }
            case "14660004": {
                HttpUtil.INSTANCE.loginWithForce();
                break;
            }
            // Missed call, skipped when the token already exists in the message store. The row
            // uses phone_num from the JSON, the imsi of this message and the JSON time in
            // milliseconds as its start time, and the token falls back to that time when null. A
            // null text makes saveSystemNotify use the default missed-call tip.
            case "14660001": { //未接来电
                if (!DatabaseSupportHelper.getInstance(SimboxApp.getInstance()).existsMmsWhitToken(token)) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(msg);
                        Timber.d("receivedMessage 14660001 jsonObject = " +jsonObject1.toString());
                        String phone_num = jsonObject1.getString("phone_num");
                        jsonObject1.getString("msg");
                        phone_num = DeviceUtil.hasContryCode(phone_num);
                        // A time field that is not numeric throws here and is caught, so no row is
                        // written.
                        long startTimeMillis = Long.parseLong(jsonObject1.getString("time"));
                        String  start_time = ""+startTimeMillis;
                        Log.e("time","callTime:"+start_time);
                        ContentValues v = new ContentValues();
                        v.put("number", phone_num);
                        v.put("imsi", imsi);
                        v.put("token",(token == null) ? start_time : token);
                        v.put("dialStatus", 1);
                        v.put("duration", 0);
                        v.put("startTime", start_time);
                        SipPhoneUtil.saveMissedPhone(v, phone_num,true,null, ""+time);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            }
            case "14660008": {
                UKSDKManager.INSTANCE.getAccessManager().getAddressAndAccess();
                break;
            }
            case "14660009": {
                try {

                    EventBusUtil.post(new EventAppUpdate(true));

                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
            }
            // Firmware reminder. The data field is a JSON string nested inside msg and is parsed a
            // second time. For a known boardImei the update-version dialog opens with that imei
            // and currentVersion.
            case "14660011": { // 设备固件更新提醒
                try{
                    String data = new JSONObject(msg).getString("data");
                    JSONObject jsonObject = new JSONObject(data);
                    String boardImei = jsonObject.getString("boardImei");
                    if(TextUtils.isEmpty(boardImei)){
                        return;
                    }
                    if(DatabaseSupportHelper.getInstance(SimboxApp.getInstance()).existDevice(boardImei)){
                        //当前版本号
                        String currentVersion = jsonObject.getString("currentVersion");

                        Intent intent = new Intent(SimboxApp.getInstance(),DialogActivity.class);
                        intent.putExtra("type",DialogActivity.Companion.getTYPE_NOTIFY_BOX_UPDATE_VERSION());
                        intent.putExtra("imei",boardImei);
                        intent.putExtra("currentVersion",currentVersion);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SimboxApp.getInstance().startActivity(intent);
                    }
                }catch (Exception e){
                    Timber.d("解析失败：cmd:"+cmd+"   exception:"+e.getMessage());
                }
                break;
            }
            // Replaces the source addresses of the access manager with the data array, sorted by
            // check time, and then starts access again.
            case "14660031": { // 更新接入地址
                try{
                    JSONArray jsonArray = new JSONObject(msg).getJSONArray("data");
                    UKSDKManager.INSTANCE.getAccessManager().setSourceAddress(jsonArray.toString(), AccessAddressFactory.SortRegex.SORT_BY_CHECK_TIME);
                    UKSDKManager.INSTANCE.getAccessManager().startAccess();
                }catch (Exception e){
                    Timber.d("解析失败：cmd:"+cmd+"   exception:"+e.getMessage());
                }
                break;
            }
            // Checks through queryDeviceIfOnline whether the device holding this SIM is online
            // locally, and fetches the server list again when it is not.
            case "15010001": {
                queryDeviceIfOnline(imsi);
                break;
            }
            case "15010002": {
                HttpUtil.INSTANCE.queryDeviceList();
                break;
            }
            // Device reconnect (both codes). The handling is the same as for 14660005.
            case "15010003":
            case "15010005": {
                try{
                    JSONObject device = new JSONObject(msg).getJSONObject("data");
                    String imei = device.getString("imei");
                    queryDeviceIfOnlineByImei(imei);
                    RequestLooper.stopDeviceOffLineDialog();
                    EventBusUtil.post(new OnDeviceConnected(imei));
                }catch (Exception e){
                    e.printStackTrace();
                    Timber.d("设备重新连接数据解析异常:"+msg);
                }
                HttpUtil.INSTANCE.queryDeviceList();
                break;
            }
            case "15010004": {
                HttpUtil.INSTANCE.queryDeviceList();
                try{
                    JSONObject device = new JSONObject(msg).getJSONObject("data");
                    String imei = device.getString("imei");
                    RequestLooper.startDeviceOffLineDialog(imei);
                }catch (Exception e){
                    e.printStackTrace();
                    Timber.d("设备断线数据解析异常:"+msg);
                }
                break;
            }
            // Card inserted: a toast appears and the device list is fetched again, with the
            // command code passed along.
            case "15010007": { // 插卡
                ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().getString(R.string.insert_card));
                HttpUtil.INSTANCE.queryDeviceList("15010007");
                break;
            }
            case "15010008": { // 拔卡
                ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().getString(R.string.pull_out_the_card));
                HttpUtil.INSTANCE.queryDeviceList("15010008");
                break;
            }
            // Only the data code 150202 is acted on. It uploads logs, passing the current log-file
            // count as a string.
            case "15020001": { // css命令消息通知
                try{
                    String code = new JSONObject(msg).getJSONObject("data").getString("code");
                    Log.e("code","====接受CSS下发的命令======"+code);
                    Timber.d("receivedMessage CSS CMD  = "+code);
                    if("150202".equals(code)){
                        /**
                         * 日志命令处理
                         * 150202 日志上传指令
                         */
                        int logNumber = FileUtil.getLogFileNum();
                        UploadLogUtil.uploadByDay(""+logNumber,false,false);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            }
            // Call-forward records. Each entry that has an imsi is matched on imsi, businessType
            // and cfType. When a stored match exists and both dates are present, the stored row is
            // overwritten only if the new date is equal or later (new 1700 against old 1600
            // updates, 1500 does not), and the stored entity is posted either way. Without a match
            // or without both dates, the incoming entity is saved or updated and then posted.
            case "11660025": {
                try{
                    List<CallForwardEntity> infos = gson.fromJson(new JSONObject(msg).getString("msg"),
                            new TypeToken<List<CallForwardEntity>>(){}.getType());
                    if(null == infos || infos.isEmpty()){
                        return;
                    }
                    for(CallForwardEntity entity :infos){
                        if(null == entity || null == entity.getImsi() || TextUtils.isEmpty(entity.getImsi())) continue;
                        CallForwardEntity v_entity = DbHelper3.getInstance().getDbManager().selector(CallForwardEntity.class)
                                .where("imsi","=",entity.getImsi())
                                .and("businessType","=",entity.getBusinessType())
                                .and("cfType","=",entity.getCfType())
                                .findFirst();
                        if(null != v_entity && null != entity.getDate() && null != v_entity.getDate() ){
                            Long newD = Long.valueOf(entity.getDate());
                            Long oldD = Long.valueOf(v_entity.getDate());
                            if(newD>=oldD){
                                v_entity.setMessage(entity.getMessage());
                                v_entity.setCountryCode(entity.getCountryCode());
                                v_entity.setTelNumber(entity.getTelNumber());
                                v_entity.setState(entity.getState());
                                v_entity.setStateName(entity.getStateName());
                                v_entity.setSubType(entity.getSubType());
                                v_entity.setDate(entity.getDate());
                                DbHelper3.getInstance().getDbManager().saveOrUpdate(v_entity);
                            }
                            EventBus.getDefault().post(v_entity);
                            Timber.e("CALL_BUISINESS_MMI_PROCESS:modify:"+entity.toString());
                        }else {
                            DbHelper3.getInstance().getDbManager().saveOrUpdate(entity);
                            EventBus.getDefault().post(entity);
                            Timber.e("CALL_BUISINESS_MMI_PROCESS:save:"+entity.toString());
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Timber.e("CALL_BUISINESS_MMI_PROCESS:11660025---"+e.getMessage());
                }
                break;
            }
            // Only the first MMI code result in the list is posted on EventBus.
            case "11660026": {
                try{
                    List<DialMMICodeInfo> infos = gson.fromJson(new JSONObject(msg).getString("msg"),
                            new TypeToken<List<DialMMICodeInfo>>(){}.getType());
                    if(null != infos &&!infos.isEmpty()){
                        EventBus.getDefault().post(infos.get(0));
                    }
                    Timber.e("CALLONE_NUMBER_BUISINESS_MMI_PROCESS:"+infos.toString());
                }catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            // Posts a subscription-expired event when data parses to a reminder that has a status.
            case "14660013": {
                try{
                    SubscriptionReminder reminder = JSON.parseObject(new JSONObject(msg).getString("data"),SubscriptionReminder.class);
                    Timber.d("SIP_MESSAGE_PACKAGE_REMINDER:","" + reminder.toString());
                    if(null != reminder && null != reminder.getStatus()){
                        EventBusUtil.post(new EventSubscriptionExpired(reminder));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            }
            // Posts EventAppUpdate with no arguments, whereas 14660009 passes true.
            case "1466010": {
                try {
                    EventBusUtil.post(new EventAppUpdate());
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
            }
            default:
                break;
        }
    }

    /**
     * Leaves G729 as the only enabled audio codec. Every other payload type is disabled, and a
     * failure on one codec is printed without stopping the loop.
     */
    public static void initAudioSettings() {
        LinphoneCore linphoneCore = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (linphoneCore != null) {
            for (PayloadType pt : linphoneCore.getAudioCodecs()) {
                try {
                    if ("G729".equals(pt.getMime())) {
                        linphoneCore.enablePayloadType(pt, true);
                    } else {
                        linphoneCore.enablePayloadType(pt, false);
                    }
                } catch (LinphoneCoreException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores a call row in dialHistory. It adds the SIM card name, adds the contact name and key
     * when the number matches a contact, marks missed calls (dialStatus 1) unread with notices,
     * and then posts refresh events. Callers supply number, imsi, token, dialStatus, duration and
     * startTime in v.
     */
    public static void saveMissedPhone(ContentValues v, String num,boolean isNeedUnReadEvent, String text, String phone_time) {
        try {
            SimboxApp app = SimboxApp.getInstance();
            DBHelper db = DBHelper.getInstance(app);
            String currentImsi = v.getAsString("imsi");
            DatabaseSupportHelper databaseSupportHelper = DatabaseSupportHelper.getInstance(app);
            String card_cardName = databaseSupportHelper.getContactName(currentImsi);
            if (TextUtils.isEmpty(card_cardName)){
                card_cardName = "";
            }
            int isCountAN = 0;
            // 转义单引号，避免拼接SQL被篡改
            String escapedNum = num == null ? null : num.replace("'", "''");
            String escapedImsi = currentImsi == null ? null : currentImsi.replace("'", "''");
            // Counts whether the matching contact belongs to the group for this imsi. A count
            // above zero means the contact's own name is stored, and zero means the number is
            // stored as the name.
            Cursor cursorCount = DBHelper.getInstance(SimboxApp.getInstance()).querySQL("select count(*) as sum from groupSimCard where contactKey in (select contactKey from phone where number='"+ escapedNum + "') and groupid = '"+ escapedImsi +"'");
            if(null != cursorCount && cursorCount.moveToNext()){
                try {
                    isCountAN = cursorCount.getInt(0);
                    cursorCount.close();
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    IOUtil.closeQuietly(cursorCount);
                }
            }
            v.put("cardName",card_cardName);
            String sql = SQL.MESSAGE_HISTORY.INSTANCE.checkPhone(num, v.getAsString("imsi"));
            Cursor c = db.querySQL(sql);
            Timber.d("saveMissedPhone number='" + num + ",contentValues startTime = "+v.getAsString("startTime"));
            try {
                String cn = "";
                // With no contact match, contactName and contactKey are not added, and cn stays
                // empty for the notification.
                if (null != c && c.moveToFirst()) {
                    cn = c.getString(c.getColumnIndex("contactName"));
                    String contactKey = c.getString(c.getColumnIndex("contactKey"));
                    //联系人不存在存储手机号码
                    if(isCountAN>0){
                        v.put("contactName", cn);
                    } else if(isCountAN ==0){
                        v.put("contactName", num);
                    }
                    v.put("contactKey", contactKey);
                    c.close();
                    // Creates a GroupSimCardEntity linking contactKey to this imsi when no such
                    // link exists yet.
                    if (currentImsi != null && !TextUtils.isEmpty(currentImsi)) {
                        GroupSimCardEntity simCardEntity = DbHelper3.getInstance().getDbManager().selector(GroupSimCardEntity.class).where("contactKey","=",contactKey).and("groupid", "=",currentImsi ).findFirst();
                        if( simCardEntity == null) {
                            GroupSimCardEntity groupSimCardEntity = new GroupSimCardEntity();
                            groupSimCardEntity.setGroupid(currentImsi);
                            groupSimCardEntity.setContactKey(contactKey);
                            DbHelper3.getInstance().save(groupSimCardEntity);
                        }
                    }

                    if(!TextUtils.isEmpty(cn)){
                        ContentValues cv = new ContentValues();
                        cv.put("contactName", cn);
                        cv.put("contactKey", contactKey);
                        db.insertTable("commonContact", cv);
                    }
                    Timber.d("saveMissedPhone number='" + num + ",contentValues startTime = "+v.getAsString("startTime"));
                }else{
                    Timber.d("saveMissedPhone number='" + num + ",contentValues startTime = "+v.getAsString("startTime")+"cursor  error");
                }
                // A missing dialStatus makes the unboxing throw. The catch logs it and the row is
                // still inserted below, without an isRead value.
                if (1 == v.getAsInteger("dialStatus")) {
                    boolean isLogin = SharedPreferencesUtils.getBoolean(SimboxApp.getInstance(), "login_success", false);
                    // The notification needs a logged-in user. The unread system notice from
                    // makeSystemNotify depends only on isNeedUnReadEvent.
                    if(isLogin) {
                        SimboxNotificationManager.INSTANCE.showMissCallNotification(num, cn, SimboxApp.getInstance(), v.getAsString("startTime"));
                    }
                    if(isNeedUnReadEvent){
                        makeSystemNotify(num, v.getAsString("startTime"), phone_time, text, v.getAsString("token"),v.getAsString("imsi"));
                    }
                    v.put("isRead", 0);
                } else {
                    v.put("isRead", 1);
                }
            }catch (Exception e){
                Timber.d("saveMissedPhone number='" + num + ",contentValues startTime = "+v.getAsString("startTime")+e.getMessage()+"\n"+e.getLocalizedMessage());
            }finally {
                IOUtil.closeQuietly(c);
            }
            // The insert runs after the cursor work whether or not that work succeeded.
            // OnUnReadCall and kNotifi_call_reload (carrying the imsi) are posted afterwards so
            // the lists refresh.
            db.insertTable("dialHistory", v);
            //刷新未读电话数 , 刷新手机搜索列表，
            EventBusUtil.post(new OnUnReadCall(num));
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("imsi",v.get("imsi"));
            EventBusUtil.post(new FireGlobalEvent("kNotifi_call_reload",params));
            Timber.d("saveMissedPhone number='" + num + ",contentValues startTime = "+v.getAsString("startTime")+"---------------saved");
        }catch (Exception e){
            Timber.d("saveMissedPhone number='" + num + ",contentValues startTime = "+v.getAsString("startTime")+e.getMessage()+"\n"+e.getLocalizedMessage());
        }
    }
    /**
     * Stores a text row in the message table, shows a notification and posts refresh events. Only
     * system messages from the two built-in sender numbers get the System card name; every other
     * message gets the card name of its SIM. A contact match adds contactName and contactKey, and
     * non-system matches also go into commonContact.
     */
    public static void saveMissedMms(ContentValues v, String num,Map<String, Object> params,String token,boolean isSystem) {
        SimboxApp app = SimboxApp.getInstance();
        DatabaseSupportHelper databaseSupportHelper = DatabaseSupportHelper.getInstance(app);
        String card_cardName = databaseSupportHelper.getContactName(v.getAsString("imsi"));
        if (TextUtils.isEmpty(card_cardName)){
            card_cardName = "";
        }
        v.put("cardName", isSystem &&("LansaTra Call".equals(num) || "111111".equals(num)) ? SimboxApp.getInstance().getString(R.string.System) : card_cardName);

        String contactName = "";
        if (!TextUtils.isEmpty(num)) {
            String sql = SQL.MESSAGE_HISTORY.INSTANCE.checkPhone(num, v.getAsString("imsi"));
            Cursor c = DBHelper.getInstance(app).querySQL(sql);
            try{
                if (c.moveToFirst()) {
                    contactName = c.getString(c.getColumnIndex("contactName"));
                    String contactKey = c.getString(c.getColumnIndex("contactKey"));
                    v.put("contactName", contactName);
                    v.put("contactKey", contactKey);
                    String imsi = v.getAsString("imsi");
                    if(imsi != null) {
                        TextUtils.isEmpty(imsi);
                    }
                    if(!isSystem && !TextUtils.isEmpty(contactName)){
                        ContentValues cv = new ContentValues();
                        cv.put("contactName", contactName);
                        cv.put("contactKey", contactKey);
                        DBHelper.getInstance(app).insertTable("commonContact", cv);
                    }
                    c.close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                IOUtil.closeQuietly(c);
            }
        }
        // System messages from the built-in senders get the fixed contactKey, which replaces any
        // key found by the lookup above.
        if(isSystem && ("LansaTra Call".equals(num) || "111111".equals(num))){  //系统消息通知contactKey为-012343210
            v.put("contactKey","-012343210");
        }
        DBHelper.getInstance(SimboxApp.getInstance()).insertTable("message", v);

        DBHelper.getInstance(SimboxApp.getInstance()).deleteTable("message", "number='70000000000' and imsi='" + v.get("imsi") + "'", null);
        // Only a logged-in user gets a notification. It uses the contact name found above, which
        // is empty when there was no match.
        boolean isLogin = SharedPreferencesUtils.getBoolean(SimboxApp.getInstance(), "login_success", false);
        LogUtils.d(isLogin);
        if(isLogin) {
            SimboxNotificationManager.INSTANCE.showMessageNotification(contactName, num, v.getAsString("text"), SimboxApp.getInstance(), v.getAsString("time"), isSystem);
        }
        //刷新未读短信数 , 刷新手机搜索列表，
        EventBusUtil.post(new OnUnReadMsg(num));
        // The params argument is replaced here, so the reload event carries only the imsi of the
        // stored row.
        params = new HashMap<>();
        params.put("imsi", v.get("imsi"));
        EventBusUtil.post(new FireGlobalEvent("kNotifi_message_receive",params));
    }


    /**
     * Makes sure the system-client contact exists before saving the notice. On first use it
     * inserts that contact into groupContact, reads back its rowid, stores the rowid in
     * preferences and adds a phone row for the system sender number. Later calls go straight to
     * saveSystemNotify.
     */
    public static  void makeSystemNotify(String number, String start_time, String time,String description,String SIP_MSG_TOKEN,String imsi) {
        //需要完善系统客服的信息，当前新建一个系统客服联系人
        SimboxApp app = SimboxApp.getInstance();
        Timber.d("makeSystemNotify = " + number + " contain customer = "+ SharedPreferencesUtils.isContain(app, "save_customer_service_key"));
        // 尚未创建系统客服联系人时先创建
        if (!SharedPreferencesUtils.isContain(app, "save_customer_service_key")) {
            DBHelper db = DBHelper.getInstance(app);
            ContentValues v = new ContentValues();
            String displayname = SimboxApp.getInstance().getString(R.string.system_client);
            String simSpells = null;
            simSpells = PinYinUtil.getPinYin(displayname);
            v.put("contactName", displayname);
            v.put("spell", PinYinUtil.getPinYin(SimboxApp.getInstance().getString(R.string.system_client)));
            ContactEntity entity = new ContactEntity(displayname,simSpells);
            PinyinUtil.parse(entity.getNameTelleNorUnit());
            // The sort key comes from the pinyin sort key, upper-cased, or # when none can be
            // computed. praseSortKey then strips special characters from it.
            String namePinyin = entity.getNameTelleNorUnit() == null || PinyinUtil.getSortKey(entity.getNameTelleNorUnit()) == null ? "#" : PinyinUtil.getSortKey(entity.getNameTelleNorUnit()).toUpperCase();
            // 作为sortKey，删除特殊字符，大写
            entity.setSortKey(ContactRepository.getInstance().praseSortKey(namePinyin));
            // The first char is the first letter of the spelling when it is A to Z, and #
            // otherwise. For example, a spelling that starts with x gives X.
            if(simSpells != null && !TextUtils.isEmpty(simSpells)) {
                String f_char = simSpells.substring(0, 1).toUpperCase();
                if (f_char.matches("[A-Z]")) {
                    entity.setFirstChar(f_char);
                } else {
                    entity.setFirstChar("#");
                }
            }else{
                entity.setSpell("");
                entity.setFirstChar("#");
            }
            v.put("sortKey", entity.getSortKey());
            v.put("spell", entity.getSpell());
            v.put("firstChar", entity.getFirstChar());

            db.insertTable("groupContact", v);
            // Reads the inserted row back by name to get its rowid. If nothing is found, the key
            // is not stored and the notice is not saved, so the next call tries to create the
            // contact again.
            Cursor c = db.querySQL("select * from groupContact where contactName = '"+displayname+"'");
            try{
                if (c.moveToFirst()) {
                    int contactKey = c.getInt(c.getColumnIndex("rowid"));
                    // 添加到默认分组
                    SharedPreferencesUtils.putInt(app, "save_customer_service_key", contactKey);
                    ContentValues cv = new ContentValues();
                    cv.put("number", "LansaTra Call");
                    cv.put("contactKey", contactKey);
                    cv.put("contactName", SimboxApp.getInstance().getString(R.string.system_client));
                    cv.put("typeName", "Other");
                    db.insertTable("phone", cv);
                    c.close();
                    saveSystemNotify(number, start_time, time, description, SIP_MSG_TOKEN,imsi);
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                IOUtil.closeQuietly(c);
            }
        } else {
            saveSystemNotify(number, start_time, time, description, SIP_MSG_TOKEN,imsi);
        }
    }

    /**
     * Builds the text of a missed-call notice from the system client. The text is the description,
     * or the default tip when the description is empty, followed by the number, written as
     * Name(123) when a PhotoEntity with this number on a different imsi has a contact name. The
     * formatted start time comes last.
     */
    public static void saveSystemNotify(String number, String start_time, String time, String description, String SIP_MSG_TOKEN,String simImsi) {
        int contactKey = SharedPreferencesUtils.getInt(SimboxApp.getInstance(), "save_customer_service_key");
        Timber.d("saveSystemNotify contactKey = " + contactKey);
        Map<String, Object> params = new HashMap<>();
        params.put("number", "LansaTra Call");
        params.put("imsi", "00000000");
        ContentValues v = new ContentValues();
        String text = "";
        PhotoEntity mEntity = null;
        try {
            mEntity = DbHelper3.getInstance().getDbManager().selector(PhotoEntity.class)
                    .where("number", "=", number).and("imsi", "!=", simImsi).orderBy("contactKey",false).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(description)) {
            if (mEntity != null && mEntity.getContactName() !=null) {
                text = SimboxApp.getInstance().getString(R.string.lost_calls_tip) + mEntity.getContactName() + "(" + number + ")";

            } else {
                text = SimboxApp.getInstance().getString(R.string.lost_calls_tip) + number;
            }
            // A start time that is not a millisecond number only leaves the time part out of the
            // text; the notice is still saved.
            try {
                SimpleDateFormat recentup = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                text = text + SimboxApp.getInstance().getString(R.string.caller_time) + recentup.format(new Date(Long.parseLong(start_time.trim())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (mEntity != null && mEntity.getContactName() != null) {
                text = description + mEntity.getContactName() + "(" + number + ")";

            } else {
                text = description + number;
            }
            try {
                SimpleDateFormat recentup = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                text = text + SimboxApp.getInstance().getString(R.string.caller_time) + recentup.format(new Date(Long.parseLong(start_time.trim())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 保存系统通知短信
        v.put("number", "LansaTra Call");
        // The row keeps the imsi of the SIM the call came in on, while the number and contact
        // point to the system client. It is saved as a system message, so saveMissedMms gives it
        // the System card name and the fixed key.
        v.put("imsi", simImsi);
        v.put("text", text);
        v.put("status", 0);
        v.put("msgFrom", "0");
        v.put("time", "" + time);
        v.put("isGroup", 0);
        v.put("isRead", 0);
        v.put("isDelete", 0);
        v.put("contactName", SimboxApp.getInstance().getString(R.string.system_client));
        v.put("contactKey", contactKey);
        v.put("token", SIP_MSG_TOKEN);
        saveMissedMms(v, "LansaTra Call", params, SIP_MSG_TOKEN,true);
    }

    /**
     * Uses the same first-use pattern as makeSystemNotify for the test contact with sender number
     * 111111. If the read-back finds nothing, the test message is not saved this time.
     */
    public static void makeTestNotify(String number, String time,String code,String token) {
        SimboxApp app = SimboxApp.getInstance();
        Timber.d("makeTestNotify = " + number + " contain customer = "+ SharedPreferencesUtils.isContain(app, "save_test_service_key"));
        // 尚未创建测试联系人时先创建
        if (!SharedPreferencesUtils.isContain(app, "save_test_service_key")) {
            // 存储联系人
            DBHelper db = DBHelper.getInstance(app);
            ContentValues cv = new ContentValues();
            cv.put("contactName", SimboxApp.getInstance().getString(R.string.Test_little_housekeeper));
            cv.put("spell", PinYinUtil.getPinYin(SimboxApp.getInstance().getString(R.string.Test_little_housekeeper)));
            db.insertTable("groupContact", cv);
            Cursor c = db.querySQL("select * from groupContact where contactName = '"+ SimboxApp.getInstance().getString(R.string.Test_little_housekeeper) + "'");

            // 添加到默认分组
            if (c.moveToFirst()) {
                int contactKey = c.getInt(c.getColumnIndex("rowid"));
                SharedPreferencesUtils.putInt(app, "save_test_service_key", contactKey);
                ContentValues cv2 = new ContentValues();
                cv2.put("number", "111111");
                cv2.put("contactKey", contactKey);
                cv2.put("contactName", SimboxApp.getInstance().getString(R.string.Test_little_housekeeper));
                cv2.put("typeName", "Other");
                db.insertTable("phone", cv2);
                c.close();
                saveTestNotify(number, time, code,token);
            }
        } else {
            saveTestNotify( number, time, code,token);
        }
    }

    /**
     * Maps a command code to a description and adds the formatted time for the two missed-call
     * codes. It then stores a system message from 111111 on imsi 00000001 whose text combines the
     * code and the description. An unknown code leaves the description empty.
     */
    public static void saveTestNotify(String number, String time ,String code,String token) {

        int contactKey = SharedPreferencesUtils.getInt(SimboxApp.getInstance(), "save_test_service_key");
        Timber.d("saveTestNotify contactKey = " + contactKey);
        Map<String, Object> params = new HashMap<>();
        params.put("number", "111111");
        params.put("imsi", "00000001");
        ContentValues v = new ContentValues();
        String description = "";
        switch (code){
            case "11660001": {
                description = SimboxApp.getInstance().getString(R.string.devices_lost_calls_tip) + number;
                try {
                    SimpleDateFormat recentup = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    description = description + SimboxApp.getInstance().getString(R.string.caller_time) + recentup.format(new Date(Long.parseLong(time.trim())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case "11660002": {
                description = SimboxApp.getInstance().getString(R.string.The_notification_phone_has_been_connected_and_the_page_starts_to_be_timed);
                break;
            }
            case "11660011": {
                description = SimboxApp.getInstance().getString(R.string.Update_call_history);
                break;
            }
            case "11660012": {
                description = SimboxApp.getInstance().getString(R.string.Update_message_history);
                break;
            }
            case "14660003": {
                // 账号在其他设备登陆
                description = SimboxApp.getInstance().getString(R.string.The_account_number_is_logged_in_elsewhere);
                break;
            }
            case "14660001": {  // 未接来电
                description =  SimboxApp.getInstance().getString(R.string.lost_calls_tip) + number;
                try {
                    SimpleDateFormat recentup = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    description = description+ SimboxApp.getInstance().getString(R.string.caller_time) + recentup.format(new Date(Long.parseLong(time.trim())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case "15010001": {
                // 卡信号（单个）强度改变
                description = SimboxApp.getInstance().getString(R.string.Change_of_signal_intensity_of_SIM_card);
                break;
            }
            case "15010002": {
                description = SimboxApp.getInstance().getString(R.string.A_change_in_the_card_configuration_of_the_device);
                break;
            }
            case "15010003": {
                description = SimboxApp.getInstance().getString(R.string.Device_access_server);
                break;
            }
            case "15010004": {
                description = SimboxApp.getInstance().getString(R.string.Device_disconnection_with_the_server);
                break;
            }
            case "15010005": {
                description = SimboxApp.getInstance().getString(R.string.Device_reconnect_to_the_server);
                break;
            }
            case "15010007": {
                description = SimboxApp.getInstance().getString(R.string.Insert_a_new_card);
                break;
            }
            case "15010006": {
                // 设备sip注册状态
                description = SimboxApp.getInstance().getString(R.string.SIP_registration_status_changes);
                break;
            }
            case "15010008": {
                // 拔卡
                description = SimboxApp.getInstance().getString(R.string.The_card_is_pulled_out);
                break;
            }
            default:
                break;
        }
        v.put("imsi", "00000001");
        v.put("text", SimboxApp.getInstance().getString(R.string.A_test_text_message_is_received)+code + SimboxApp.getInstance().getString(R.string.Details_of_the_instructions)+description);
        v.put("status", 0);
        v.put("msgFrom", "0");
        v.put("time", "" + time);
        v.put("isGroup", 0);
        v.put("isRead", 0);
        v.put("isDelete", 0);
        v.put("number", "111111");
        v.put("contactName", SimboxApp.getInstance().getString(R.string.Test_little_housekeeper));
        v.put("contactKey", contactKey);
        v.put("token", token);
        saveMissedMms(v, "111111", params, token,true);
    }

    /**
     * 更新最新固件信息(联网下载更新状态)
     * @param imei
     * @param version
     * return -1 fail, else 更新的行数
     */
    public static void updateDeviceNewVersion(String imei,String version) {
        // Runs on the io scheduler: it writes new_version and update_time -1 for the device and
        // refreshes the device list. The row count, or -1 on error, reaches an empty subscriber on
        // the main thread, so callers get no result back.
        Observable.just(imei).map(new Function<String, Integer>() {
            @Override
            public Integer apply(@NonNull String s) throws Exception {
                try {
                    ContentValues deviceUpdateValues = new ContentValues();
                    deviceUpdateValues.put("new_version", version);
                    deviceUpdateValues.put("update_time","-1");
                    int result = DBHelper.getInstance(SimboxApp.getInstance()).updateTable("device", deviceUpdateValues, "imei=?", new String[]{s});
                    // 更新设备列表

                    DataTransfer.INSTANCE.queryDevice();
                    return result;
                }catch (Exception e){
                    return -1;
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer data) throws Exception {
                    }
                });
    }
    /**
     * 释放更新状态 (设备刷机结束更新状态)
     * @param imei
     * @param state "1" 表示成功
     */
    private static void releaseDeviceUpdating(String imei,String state,boolean isShowResult) {
        // Clears the device's update status, update version, update time and new version on the io
        // thread, refreshes the device list and passes the state through. On the main thread it
        // optionally toasts success for "1" and failure for anything else, then posts
        // OnDeviceUpdateResult with the state and imei.
        Observable.just(imei).map(new Function<String, String>() {
            @Override
            public String apply(@NonNull String s) throws Exception {
                ContentValues deviceUpdateValues = new ContentValues();
                deviceUpdateValues.put("update_status", "0");
                deviceUpdateValues.put("update_version", "");
                deviceUpdateValues.put("update_time","0");
                deviceUpdateValues.put("new_version","");
                DBHelper.getInstance(SimboxApp.getInstance()).updateTable("device", deviceUpdateValues, "imei=?", new String[]{s});
                // 更新设备列表
                DataTransfer.INSTANCE.queryDevice();
                return state;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String data) throws Exception {
                        String success = SimboxApp.getInstance().getString(R.string.firm_version_update_successful);
                        String fail = SimboxApp.getInstance().getString(R.string.firm_version_update_failure);
                        if(isShowResult) {
                            ToastUtils.makeToastOnUIShort("1".equals(data) ? success : fail);
                        }
                        EventBusUtil.post(new OnDeviceUpdateResult(data,imei,""));
                    }
                });
    }


    /**
     * Ends the session of the access SDK, deletes the stored SIP accounts through
     * showSipAccountNumber and cancels notification id 1.
     */
    public static void quit(Context context) {
        UKSDKManager.INSTANCE.quit();
        showSipAccountNumber();
        SimboxNotificationManager.INSTANCE.cancelNotification(1);
    }

    public static void endIfInCall(int reasonCode, String reasonStr) {
        // Ends a call only when the service is ready and the core reports a call in progress.
        // terminateCall passes the reason on only when that call is already streaming.
        if(LinphoneService.isReady() && LinphoneManager.getLc().isIncall()){
            terminateCall(reasonCode,reasonStr);
        }
    }
}
