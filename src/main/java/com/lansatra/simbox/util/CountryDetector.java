package com.lansatra.simbox.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The country the phone is in: from the mobile network, else the SIM, else the locale.
 */
public class CountryDetector {

    private static CountryDetector sInstance;
    private final Context context;

    private CountryDetector(Context context) {
        // The application context keeps the singleton from holding an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized CountryDetector getInstance(Context context) {
        // The first caller's context is kept; later contexts are ignored.
        if (sInstance == null) {
            sInstance = new CountryDetector(context);
        }
        return sInstance;
    }

    /**
     * An upper-case ISO 3166 code such as "CN"; "US" when nothing tells.
     */
    public String getCurrentCountryIso() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = null;
        if (tm != null) {
            // The network country is read only on GSM phones; on CDMA it can be unreliable.
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) iso = tm.getNetworkCountryIso();
            if (TextUtils.isEmpty(iso)) iso = tm.getSimCountryIso();
        }
        if (TextUtils.isEmpty(iso)) iso = Locale.getDefault().getCountry();
        if (TextUtils.isEmpty(iso)) iso = "US";
        // Locale.US keeps upper-casing fixed under locales such as Turkish, so "in" becomes "IN".
        return iso.toUpperCase(Locale.US);
    }
}
