/*
 * Sends command messages to SIM-box devices as SIP text messages. Each public method resolves the
 * device's SIP address and builds a JSON body with DataFormatUtil.formatMessageHeaderFromApp from
 * a fixed command code and an optional Gson payload. It then passes the body, with a fresh set of
 * header parameters, to sendSystemMessage. The address comes either from a device number in the
 * database, which checkAccount turns into a URI using the login domain, port and transport from
 * shared preferences, or from a shared-preferences entry keyed by the IMEI. When no address is
 * found, nothing is sent and SipPhoneUtil.onSystemMsgResult reports failure for that content.
 */
package com.lansatra.simbox.remote.common;

import android.text.TextUtils;

import com.lansatra.simbox.SimboxApp;
import com.lansatra.simbox.bean.DataTransfer;
import com.lansatra.simbox.databases.DatabaseSupportHelper;
import com.lansatra.simbox.linphone.UIThreadDispatcher;
import com.lansatra.simbox.pojo.CardName;
import com.lansatra.simbox.pojo.SetCallForwarding;
import com.lansatra.simbox.util.DataFormatUtil;
import com.lansatra.simbox.util.DeviceManager;
import com.lansatra.simbox.util.DeviceUtil;
import com.lansatra.simbox.util.SharedPreferencesUtils;
import com.lansatra.simbox.util.SipPhoneUtil;
import com.lansatra.simbox.util.Timber;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * desc: 获取sim卡信息
 */

public class SystemMessage {
    private static SystemMessage mInstance;

    /**
     * The instance is created lazily on the first call and reused after that.
     */
    public static SystemMessage getInstance() {
        if (mInstance == null) {
            mInstance = new SystemMessage();
        }
        return mInstance;
    }

    /**
     * A new map is built for each send, so messages never share header state; the token is the
     * current time from DeviceUtil.
     */
    private HashMap<String, String> getDefaultParam() {
        HashMap<String, String> param = new HashMap<>();
        param.put("X-phone_num", "0000");// 手机号码
        param.put("X-phone_imsi", "0000");
        param.put("X-phone_token", DeviceUtil.getCurrentTime());
        param.put("X-phone_cmd", "system");
        return param;
    }

    /**
     * Differs from getAccountByImei only in which database lookup maps the identifier to a device
     * number.
     */
    private String getAccountByCsImei(String csImei) {
        String devNum = DatabaseSupportHelper.getInstance(SimboxApp.getInstance())
                .getDevSipByCsImei(csImei);
        return checkAccount(devNum);
    }

    private String getAccountByImei(String imei) {
        String devNum = DatabaseSupportHelper.getInstance(SimboxApp.getInstance())
                .getDevSipByImei(imei);
        return checkAccount(devNum);
    }

    /**
     * Example: device number 8001, domain d and port 5060 give "sip:8001@d:5060", and a transport
     * of "tls" in any letter case gives "sips:8001@d:5060" instead. An empty device number yields
     * "", which sendSystemMessage treats as having no account.
     */
    private String checkAccount(String devNum) {
        if (TextUtils.isEmpty(devNum)) {
            return "";
        }

        String serverAddr = SharedPreferencesUtils.getString(SimboxApp.getInstance(), "login_domain");
        String serverPort = SharedPreferencesUtils.getString(SimboxApp.getInstance(), "login_port");
        String serverProtocol = SharedPreferencesUtils.getString(SimboxApp.getInstance(), "KEY_LOGIN_TRANSPORT");

        String account = "sip:" + devNum + "@" + serverAddr + ":" + serverPort;
        if ("tls".equalsIgnoreCase(serverProtocol)) {
            account = "sips:" + devNum + "@" + serverAddr + ":" + serverPort;
        }
        return account;
    }

    /**
     * 获取sim卡信息
     */
    public void getSimInfoList(String imei) {
        String account = getAccountByImei(imei);
        JSONObject obj = DataFormatUtil.formatMessageHeaderFromApp("11660013", "", "000");
        Timber.d("getSimInfoList obj = " + obj.toString() + " ,account = " + account);
        SystemMessage.sendSystemMessage(account, obj.toString(), getDefaultParam());
    }

    /**
     * 实时查看同步sim卡信息
     */
    public void getSimStatusInfo(String imei) {
        String account = getAccountByImei(imei);
        JSONObject obj = DataFormatUtil.formatMessageHeaderFromApp("11660014", "", "000");
        Timber.d("getSimStatusInfo obj = " + obj.toString() + " ,account = " + account);
        SystemMessage.sendSystemMessage(account, obj.toString(), getDefaultParam());
    }

    public void updateCardName(String imsi, String imei, String cardName) {
        String account = getAccountByImei(imei);
        CardName cardNameData = new CardName();
        cardNameData.setImsi(imsi);
        cardNameData.setCardName(cardName);
        JSONObject obj = DataFormatUtil.formatMessageHeaderFromApp("11660015",
                new Gson().toJson(cardNameData, CardName.class), "000");
        Timber.d("getSimStatusInfo obj = " + obj.toString() + " ,account = " + account);
        SystemMessage.sendSystemMessage(account, obj.toString(), getDefaultParam());
    }

    public void setCallForwarding(String csImei, String imsi, String phoneNumber,
                                  String countryCode, int businessType, int cfType, int subType) {
        // Unlike the other senders, the lookup and send are handed to UIThreadDispatcher instead
        // of running directly on the caller's thread.
        UIThreadDispatcher.dispatch(new Runnable() {
            @Override
            public void run() {
                String account = getAccountByCsImei(csImei);
                SetCallForwarding setCallForwarding = new SetCallForwarding(imsi, phoneNumber, countryCode, businessType, cfType, subType);
                JSONObject obj = DataFormatUtil.formatMessageHeaderFromApp("11660025",
                        new Gson().toJson(setCallForwarding, SetCallForwarding.class), "000");
                Timber.d("setCallForwarding obj = " + obj.toString() + " ,account = " + account);
                SystemMessage.sendSystemMessage(account, obj.toString(), getDefaultParam());
            }
        });
    }

    public void startUpdateDevice(String imei) {
        // The account cached in preferences under the IMEI key is tried first. When it is empty,
        // DeviceManager is asked for the device SIP account, and the database is consulted only if
        // DataTransfer holds at least one SIM. Otherwise the account stays empty and the send
        // reports failure.
        String account = SharedPreferencesUtils.getString(SimboxApp.getInstance(), imei);
        if (TextUtils.isEmpty(account)) {
            DeviceManager.INSTANCE.getDeviceSipAccount(imei);
            if (!DataTransfer.INSTANCE.getSims().isEmpty()) {
                account = getAccountByImei(imei);
            }
        }
        JSONObject obj = DataFormatUtil.formatMessageHeaderFromApp("11660022", "", "000");
        Timber.d("开始升级设备版本 obj = " + obj.toString() + " ,account = " + account);
        SystemMessage.sendSystemMessage(account, obj.toString(), getDefaultParam());
    }

    public void queryDeviceFirmVersion(String imei) {
        // Uses the same lookup order as startUpdateDevice; only the command code differs.
        String account = SharedPreferencesUtils.getString(SimboxApp.getInstance(), imei);
        if (TextUtils.isEmpty(account)) {
            DeviceManager.INSTANCE.getDeviceSipAccount(imei);
            if (!DataTransfer.INSTANCE.getSims().isEmpty()) {
                account = getAccountByImei(imei);
            }
        }
        JSONObject obj = DataFormatUtil.formatMessageHeaderFromApp("11660023", "", "000");
        Timber.d("查询设备是否有新的固件版本 obj = " + obj.toString() + " ,account = " + account);
        SystemMessage.sendSystemMessage(account, obj.toString(), getDefaultParam());
    }

    private static void sendSystemMessage(String account, String content, HashMap<String, String> params) {
        // TextUtils.isEmpty covers both null and "". Either one skips sending and reports a failed
        // result for the content, so callers get a failure callback rather than an exception.
        if (!TextUtils.isEmpty(account)) {
            SipPhoneUtil.sendTextMessage(account, content, params);
        } else if (TextUtils.isEmpty(account)){
            Timber.e("sendSystemMessage error, account is null");
            SipPhoneUtil.onSystemMsgResult(content, false);
        }
    }
}
