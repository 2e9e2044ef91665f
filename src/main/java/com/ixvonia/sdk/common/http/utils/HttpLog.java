package com.ixvonia.sdk.common.http.utils;

/**
 * The log switches of the http client: its tag prefix and which levels are written.
 */
public class HttpLog {
    /**
     * These are public mutable statics, so a change applies across the whole process.
     */
    public static String customTagPrefix = "";
    public static boolean allowD = true;
    public static boolean allowE = true;
    public static boolean allowI = true;
    public static boolean allowV = true;
}
