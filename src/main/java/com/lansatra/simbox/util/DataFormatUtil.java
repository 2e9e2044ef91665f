package com.lansatra.simbox.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Formats of the SIP MESSAGE bodies exchanged with the box: texts travel as the hex digits of
 * their UTF-8 bytes; a system message is a JSON object {"code", "msg", "result"}.
 */
public class DataFormatUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * "Hi" gives "4869".
     */
    public static String str2HexStr(String str) {
        if (str == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : str.getBytes(StandardCharsets.UTF_8)) {
            // The mask after the shift drops the sign bits of a negative byte. For example, 0xE4
            // shifts to 0xFFFFFFFE, and the mask leaves 'E'.
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * "4869" (either case) gives "Hi"; text that is not hex digits comes back unchanged.
     */
    public static String hexStr2Str(String hexStr) {
        // Odd length or any non-hex character returns the input unchanged, so plain text passes
        // through; null stays null.
        if (hexStr == null || hexStr.length() % 2 != 0 || !hexStr.matches("[0-9a-fA-F]*")) return hexStr;
        byte[] bytes = new byte[hexStr.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Each pair of digits is one byte. Values over 0x7F become negative bytes through the
            // cast, as UTF-8 multi-byte sequences need.
            bytes[i] = (byte) Integer.parseInt(hexStr.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * A system message to the box: the command code, its body (JSON text or "") and the result
     * code ("000" from the app).
     */
    public static JSONObject formatMessageHeaderFromApp(String code, String msg, String result) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", code);
            obj.put("msg", msg);
            obj.put("result", result);
        } catch (JSONException e) {
            // JSONException is checked, but the keys here are constant strings, so put does not
            // throw it.
            throw new IllegalArgumentException(e);
        }
        return obj;
    }
}
