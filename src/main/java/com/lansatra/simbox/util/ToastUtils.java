/*
 * Every public method resolves its text and duration and goes through show, which runs the toast
 * at once on the main thread or posts it to the main looper from any other thread. The toast uses
 * the Application kept by Utils, so Utils.init must have run first.
 */
package com.lansatra.simbox.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * Toasts from any thread: off the main thread they are posted to it.
 */
public class ToastUtils {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showShort(@StringRes int resId) {
        // The string resource is resolved on the caller's thread, before any posting.
        show(Utils.getApp().getString(resId), Toast.LENGTH_SHORT);
    }

    public static void makeToastOnUIShort(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void makeToastOnUILong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final CharSequence text, final int duration) {
        Runnable toast = () -> Toast.makeText(Utils.getApp(), text, duration).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            HANDLER.post(toast);
        }
    }
}
