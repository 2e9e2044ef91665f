// Stand-in for the UTDID SDK's phone helper (not served by any registry): IMEI and IMSI from the
// TelephonyManager, null where the system refuses them.
package com.ta.utdid2.a.a;

import android.content.Context;
import android.telephony.TelephonyManager;

public class d {
    public static String getImei(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String getImsi(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
