package com.lansatra.simbox.util;

/**
 * The app's name for the SDK's MD5 helper.
 */
public class MD5Util extends com.ixvonia.sdk.common.utils.MD5Util {

    public static String MD5(String text) {
        // Delegates to GetMD5Code inherited from the SDK class.
        return GetMD5Code(text);
    }
}
