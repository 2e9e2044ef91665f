/*
 * Returns its argument unchanged, or throws NullPointerException with the given message when it is
 * null.
 */
package com.ixvonia.sdk.common.http.utils;

public class Utils {
    public static <T> T checkNotNull(T t, String message) {
        if (t == null) {
            throw new NullPointerException(message);
        }
        return t;
    }
}
