/*
 * Default log tag and 30000 ms timeout used by RxNetClient.init.
 */
package com.ixvonia.sdk.common.http;

/**
 * 网络框架的一些常量
 */

public class RxNetConstants {

    public static final String TAG = "RxNetClient";

    public static final int DEFAULT_MILLISECONDS = 30000;
}
