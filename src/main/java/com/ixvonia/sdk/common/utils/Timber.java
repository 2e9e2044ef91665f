/*
 * Sends messages to android.util.Log under the tag from Constants, printing d, i and w only when
 * Constants' debug switch is on, while e always prints. log and loge also pass a line to write,
 * which appends it with a time stamp to a file for the current day. write is synchronized, so
 * lines from several threads do not interleave in the file.
 */
package com.ixvonia.sdk.common.utils;

import android.util.Log;

import com.ixvonia.sdk.UKSDKManager;
import com.ixvonia.sdk.constants.Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log facade over android.util.Log. d/i/w print only in debug mode; log and loge also append a
 * line to the day's file "yyyy-MM-dd.log" in the storage path, which the log upload collects.
 */
public class Timber {

    private static String tag() {
        return Constants.INSTANCE.isDebugTag();
    }

    private static boolean debug() {
        return Constants.INSTANCE.isDebug();
    }

    public static void d(String msg) {
        // String.valueOf turns a null msg into the text null instead of failing.
        if (debug()) Log.d(tag(), String.valueOf(msg));
    }

    public static void d(String tag, Object msg) {
        if (debug()) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        if (debug()) Log.i(tag(), String.valueOf(msg));
    }

    public static void w(String msg) {
        if (debug()) Log.w(tag(), String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(tag(), String.valueOf(msg));
    }

    public static void e(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void log(String tag, String sub, String msg) {
        Log.i(tag, sub + ": " + msg);
        write("I " + tag + " " + sub + ": " + msg);
    }

    public static void loge(String code, String msg) {
        Log.e(tag(), code + ": " + msg);
        write("E " + code + ": " + msg);
    }

    private static synchronized void write(String line) {
        // Until UKSDKManager.app is set there is no Context for the storage path, so the line
        // reaches logcat only.
        if (UKSDKManager.app == null) return;
        Date now = new Date();
        // The file name and the time stamp come from the same Date in the device's default time
        // zone, so a line written just after midnight goes into the new day's file.
        File file = new File(DeviceUtil.getStoragePath(UKSDKManager.app),
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log");
        // The file is opened in append mode and closed by try-with-resources after each line; a
        // failed write is reported to logcat and the line is dropped.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + line + "\n");
        } catch (IOException e) {
            Log.e(tag(), "write log failed: " + e.getMessage());
        }
    }
}
