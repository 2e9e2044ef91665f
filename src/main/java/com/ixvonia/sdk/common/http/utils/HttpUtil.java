/*
 * A single UTF-8 Charset constant for code that encodes or decodes text.
 */
package com.ixvonia.sdk.common.http.utils;

import java.nio.charset.Charset;

public class HttpUtil {
    public static final Charset UTF8 = Charset.forName("UTF-8");
}
