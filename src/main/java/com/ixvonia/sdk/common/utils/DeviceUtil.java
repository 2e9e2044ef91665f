/*
 * Static helpers that read facts about the device: the current time as text, a device ID cached in
 * SharedPreferencesUtils after the first accepted read, the app's storage directory, and the OS
 * release and manufacturer strings. Timber calls getStoragePath to place its daily log files.
 */
package com.ixvonia.sdk.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;

public class DeviceUtil {

    /**
     * Milliseconds since the epoch, as decimal text.
     */
    public static String getCurrentTime() {
        return System.currentTimeMillis() + "";
    }

    /**
     * getDeviceId(int slot) needs API 23, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static String getIMEI(Context ctx) {
        // A cached value is returned without touching the telephony service; only an accepted ID
        // is ever cached.
        if (!SharedPreferencesUtils.isContain(ctx, "KEY_STORAGE_IMEI")) {
            String deviceId1;
            String deviceId2;
            String deviceId;
            try {
                TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tm.getDeviceId();

                // With no default ID, slot 0 is tried before slot 1.
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId1 = tm.getDeviceId(0);
                    deviceId2 = tm.getDeviceId(1);
                    Timber.d("getIMEI dev0 = " + deviceId1 + ",dev1= " + deviceId2);
                    // Only IDs longer than 13 characters are accepted and cached; e.g. a 15-digit
                    // ID passes, while an empty or 8-character one does not.
                    if (!TextUtils.isEmpty(deviceId1) && null != deviceId1 && deviceId1.length() > 13) {

                        SharedPreferencesUtils.putString(ctx, "KEY_STORAGE_IMEI", deviceId1);
                        return deviceId1;
                    } else if (!TextUtils.isEmpty(deviceId2) && null != deviceId2 && deviceId2.length() > 13) {

                        SharedPreferencesUtils.putString(ctx, "KEY_STORAGE_IMEI", deviceId2);
                        return deviceId2;
                    }
                } else {
                    Timber.d("getIMEI default dev = " + deviceId);
                    if (!TextUtils.isEmpty(deviceId) && null != deviceId && deviceId.length() > 13) {

                        SharedPreferencesUtils.putString(ctx, "KEY_STORAGE_IMEI", deviceId);
                        return deviceId;
                    }
                }
            } catch (Exception e) {
                // Reading the ID can throw, e.g. a SecurityException without the phone-state
                // permission; the exception is logged and treated as no ID.
                e.printStackTrace();
                Timber.d("getIMEI Exception e = " + e.getMessage());
            }
            // Nothing is cached on this path, so the next call queries the telephony service
            // again.
            return "";//IMEI号可能为空
        } else {
            return SharedPreferencesUtils.getString(ctx, "KEY_STORAGE_IMEI");
        }
    }

    /**
     * 存储路径根据硬件状态变化，如sd卡状态
     */
    public static String getStoragePath(Context context) {
        // The external Documents directory is used while external storage is mounted, and the
        // internal files directory otherwise; files written under one state are not found under
        // the other.
        File cacheDir = hasSDCardMounted() ? context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) : context.getFilesDir();
        return cacheDir.getAbsolutePath();
    }

    public static boolean hasSDCardMounted() {
        String state = Environment.getExternalStorageState();
        return state != null && state.equals(Environment.MEDIA_MOUNTED);
    }

    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getDeviceMANUFACTURER() {
        return android.os.Build.MANUFACTURER;
    }
}
