/*
 * Reads a raw resource, sized by available(), into a UTF-8 string.
 */
package com.lansatra.simbox.util;

import android.content.Context;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class ResUtil {

    public static String rawRead(Context context, int resId) {
        String res = "";
        try {
            InputStream inputStream = context.getResources().openRawResource(resId);
            //获取文件的字节数
            int lenght = inputStream.available();
            //创建byte数组
            byte[] buffer = new byte[lenght];
            //将文件中的数据读到byte数组中
            inputStream.read(buffer);
            res = EncodingUtils.getString(buffer, "utf-8");
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception is printed and swallowed, so a failed read returns res as it was set
        // before the try.
        return res;
    }
}
