/*
 * Static helpers that read Android system properties by running the getprop command, classify the
 * device by Build.MANUFACTURER or by property values, and check whether an intent resolves to any
 * activity. getSystemProperty is the shared reader: it returns the first output line, or null when
 * the command cannot run. The two version parsers build on it and turn failures into fixed values,
 * 4.0 and -1.
 */
package com.lansatra.simbox.permissions.floatwindow.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.lansatra.simbox.util.Timber;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Util class for ROM-specific handling.
 */
public class Rom {

    /**
     * Returns true only when the intent is non-null and at least one activity matches it with the
     * default-category flag; context must not be null.
     */
    static boolean isIntentAvailable(Intent intent, Context context) {
        return intent != null && context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    static String getProp(String name) {
        String line = null;
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + name);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return null;
        }finally{
            // The finally block also closes the reader when readLine throws. A second close on an
            // already closed BufferedReader has no effect.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    public static double getEmuiVersion() {
        try {
            String emuiVersion = getSystemProperty("ro.build.version.emui");
            // Everything after the first underscore is kept, or the whole string when there is
            // none, since indexOf gives -1 + 1 = 0. For example, "X_8.1.0" becomes "8.1.0", splits
            // into "8" and "1", and returns 8.1. A null property or a value with a single
            // component throws, and the catch returns 4.0.
            String version = emuiVersion.substring(emuiVersion.indexOf("_") + 1);
            String[] strings = version.split("\\.");
            return Double.parseDouble(strings[0] + "." + strings[1]);
        } catch (Exception e) {
            e.printStackTrace();
            return 4.0;
        }
    }

    public static int getMiuiVersion() {
        String version = getSystemProperty("ro.miui.ui.version.name");
        if (version != null) {
            try {
                // The first character is dropped before parsing, so "V12" gives 12. A null
                // property or a parse failure returns -1.
                return Integer.parseInt(version.substring(1));
            } catch (Exception e) {
                Timber.e("get miui version code error, version : " + version);
            }
        }
        return -1;
    }

    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Timber.e("Unable to read sysprop " + propName, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Timber.e("Exception while closing InputStream", e);
                }
            }
        }
        return line;
    }

    //判断是否是华为手机
    public static boolean isHuawei() {
        return Build.MANUFACTURER.contains("HUAWEI");
    }


    public static boolean isMiui(){
        // Both conditions must hold: a non-empty version property and an exact, case-sensitive
        // manufacturer match.
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"))&&Build.MANUFACTURER.equals("Xiaomi");
    }

    //判断是否是魅族
    public static boolean isMeizu() {
        String line = getSystemProperty("ro.build.display.id");
        if (TextUtils.isEmpty(line)) {
            return false;
        }
        // The second test lowercases the display id, so the word matches in any letter case; a
        // null or empty id returns false.
        return line.contains("flyme") || line.toLowerCase().contains("flyme");
    }

    public static boolean isQihoo() {
        return Build.MANUFACTURER.contains("QiKU");
    }

    public static boolean isOppo() {
        return Build.MANUFACTURER.contains("OPPO") || Build.MANUFACTURER.contains("oppo");
    }

    public static boolean isVivo() {
        return Build.MANUFACTURER.contains("VIVO") || Build.MANUFACTURER.contains("vivo");
    }

    public static boolean isSOne() {
        return Build.MANUFACTURER.contains("ixvoNia");
    }

    public static boolean isLeMobolie() {
        return Build.MANUFACTURER.contains("LeMobile");
    }

    public static boolean isSamsung() {
        return Build.MANUFACTURER.contains("samsung") || Build.MANUFACTURER.contains("SAMSUNG");
    }
}
