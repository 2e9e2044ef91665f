/*
 * Thin static wrappers that hand objects and JSON text straight to fastjson's JSON class, adding
 * no handling of their own for errors or null.
 */
package com.lansatra.simbox.util;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class JSonUtil {

    public static String fastJsonToJSONString(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> List<T> fastJsonParseList(String text, Class<T> clazz) {
        return JSON.parseArray(text, clazz);
    }

    public static <T> T fastJsonParseObject(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }
}
