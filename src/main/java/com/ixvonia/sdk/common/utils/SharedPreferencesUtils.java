/*
 * Static typed get and put wrappers over one private SharedPreferences file named by
 * PREFERENCE_NAME. Each call looks up the file again from the Context, so changing PREFERENCE_NAME
 * sends every later call to another file. Puts go through apply, which updates memory at once and
 * writes to disk in the background, while remove uses commit, which writes before it returns.
 * Getters called without a default return empty text, 0, 0L, 0f or false for a missing key.
 */
package com.ixvonia.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedPreferencesUtils {

    /**
     * Public and non-final: assigning it moves all later reads and writes, including DeviceUtil's
     * cached ID, to a different file.
     */
    public static String PREFERENCE_NAME = "userInfos";

    /**
     * 保存在手机里面的文件名为PREFERENCE_NAME
     *
     * @param context 上下文
     * @param key     键
     * @param value   值
     */
    public static void putString(Context context, String key, String value) {
        Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply returns before the disk write finishes; a getString right after still sees the new
        // value because the in-memory map is updated first.
        editor.apply();
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    /**
     * @param defValue 缺省值
     */
    public static String getString(Context context, String key, String defValue) {
        // defValue is returned only when the key is absent; a key stored with another type makes
        // SharedPreferences throw ClassCastException.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    /**
     * 保存在手机里面的文件名为PREFERENCE_NAME
     *
     * @param context 上下文
     * @param key     键
     * @param value   值
     */
    public static void putInt(Context context, String key, int value) {
        Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    /**
     * @param defValue 缺省值
     */
    public static int getInt(Context context, String key, int defValue) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    /**
     * Stores the defValue argument as the long value under key.
     */
    public static void putLong(Context context, String key, long defValue) {
        Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(key, defValue);
        editor.apply();
    }

    public static long getLong(Context context, String key) {
        // A missing key reads as 0L, so a stored 0 cannot be told from an absent key without
        // isContain.
        return getLong(context, key, 0);
    }

    /**
     * @param defValue 缺省值
     */
    public static long getLong(Context context, String key, long defValue) {

        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getLong(key, defValue);
    }

    /**
     * 保存在手机里面的文件名为PREFERENCE_NAME
     *
     * @param context 上下文
     * @param key     键
     * @param value   值
     */
    public static void putFloat(Context context, String key, float value) {
        Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static float getFloat(Context context, String key) {
        return getFloat(context, key, 0);
    }

    /**
     * @param defValue 缺省值
     */
    public static float getFloat(Context context, String key, float defValue) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getFloat(key, defValue);
    }


    /**
     * 保存在手机里面的文件名为PREFERENCE_NAME
     *
     * @param context 上下文
     * @param key     键
     * @param value   值
     */
    public static void putBoolean(Context context, String key, boolean value) {
        // Of the put methods, only this one skips a null context and writes nothing.
        if (context != null) {
            Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    /**
     * @param defValue 缺省值
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    /**
     * 判断是否存在该关键字
     */
    public static boolean isContain(Context context, String key) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).contains(key);
    }

    /**
     * 删除关键字
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // The check avoids opening an editor when the key is missing; commit then writes
        // synchronously, and its success result is discarded.
        if (isContain(context, key)) {
            Editor editor = sp.edit();
            editor.remove(key);
            editor.commit();
        }
    }
}
