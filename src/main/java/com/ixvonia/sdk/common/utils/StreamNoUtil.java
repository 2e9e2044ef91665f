package com.ixvonia.sdk.common.utils;

public class StreamNoUtil {

    /**
     * The request serial number without a prefix: 14 UTC time digits and 6 random digits.
     */
    public static String getStreamNo() {
        // With an empty prefix the number is 20 characters long: 14 time digits plus 6 random
        // digits.
        return ExtensionsKtKt.getStreamNo("");
    }
}
