package com.ixvonia.sdk.common.utils;

import java.util.Random;
import java.util.UUID;

public class RandomUtil {

    public static String createFileId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * A file name without suffix: the UTC time (yyyyMMddHHmmss) and four random digits.
     */
    public static String createFileNamePrefix() {
        // nextInt(9000) returns 0..8999, so the suffix is 1000..9999 and always has four digits.
        return ExtensionsKtKt.getDate() + (1000 + new Random().nextInt(9000));
    }
}
