/*
 * Sends a SIP text message to a phone number, building the address from the login domain, port and
 * transport saved in shared preferences, and passes the map through to SipPhoneUtil.
 */
package com.lansatra.simbox.weex.module;

import android.text.TextUtils;

import com.lansatra.simbox.SimboxApp;
import com.lansatra.simbox.util.DataFormatUtil;
import com.lansatra.simbox.util.ErrorCodeParser;
import com.lansatra.simbox.util.SharedPreferencesUtils;
import com.lansatra.simbox.util.SipPhoneUtil;
import com.lansatra.simbox.util.Timber;

import java.util.HashMap;

public class WXMsgModule {

    private static final String TAG = "WXMsgModule";


    public void sendMessage(String message, String phone, HashMap<String, String> map) {
        String domain = SharedPreferencesUtils.getString(SimboxApp.getInstance(), "login_domain");
        String port = SharedPreferencesUtils.getString(SimboxApp.getInstance(), "login_port");
        String transport = SharedPreferencesUtils.getString(SimboxApp.getInstance(), "KEY_LOGIN_TRANSPORT");
        // For example, phone 100, domain d and port 5060 give sip:100@d:5060; a tls transport, in
        // any letter case, switches the scheme to sips.
        String addr = "sip:" + phone + "@" + domain + ":" + port;

        if ("tls".equalsIgnoreCase(transport)) {
            addr = "sips:" + phone + "@" + domain + ":" + port;
        }
        // A missing X-phone_num or X-phone_imsi only logs error 13111006, with level 1 or 2
        // respectively; the message is still sent.
        if (TextUtils.isEmpty(map.get("X-phone_num"))) {
            Timber.loge("13111006", ErrorCodeParser.INSTANCE.getMessage("13111006") + ErrorCodeParser.INSTANCE.getLevelMessage("13111006", "1"));
        }
        if (TextUtils.isEmpty(map.get("X-phone_imsi"))) {
            Timber.loge("13111006", ErrorCodeParser.INSTANCE.getMessage("13111006") + ErrorCodeParser.INSTANCE.getLevelMessage("13111006", "2"));
        }
        Timber.log(TAG, "sendMessage", "message = " + DataFormatUtil.str2HexStr(message) + ",map gsm phoneNum = " + map.get("X-phone_num") + ",account = " + addr);
        SipPhoneUtil.sendTextMessage(addr, message, map);
    }
}
