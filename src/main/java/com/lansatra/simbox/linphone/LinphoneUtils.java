package com.lansatra.simbox.linphone;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

public class LinphoneUtils {

    public static List<LinphoneCall> getLinphoneCalls(LinphoneCore lc) {
        return new ArrayList<>(Arrays.asList(lc.getCalls()));
    }

    /**
     * 去掉 sip:/sips: 前缀，例如 sip:1001@host 变为 1001@host。
     */
    public static String getDisplayableUsernameFromAddress(String sipAddress) {
        if (sipAddress == null) {
            return null;
        }
        return sipAddress.replaceFirst("^sips?:", "");
    }

    /**
     * 2G 移动网络（GPRS、EDGE、CDMA、1xRTT、iDEN）算低带宽，其他已连接的网络算高带宽。
     */
    public static boolean isHighBandwidthConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            default:
                return true;
        }
    }
}
