package com.lansatra.simbox.util;

/**
 * Click debounce: a click within the interval after the last accepted one counts as a double click.
 */
public class NoDoubleClickUtils {

    private static final long DEFAULT_INTERVAL = 500L;
    private static long lastClickTime;

    public static boolean isDoubleClick() {
        return isDoubleClick(DEFAULT_INTERVAL);
    }

    public static synchronized boolean isDoubleClick(long interval) {
        long now = System.currentTimeMillis();
        // A rejected click leaves lastClickTime alone, so steady clicking still passes once per
        // interval.
        if (now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
