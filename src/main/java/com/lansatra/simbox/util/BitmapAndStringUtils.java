package com.lansatra.simbox.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Contact avatars are kept in the database as Base64 text of a PNG.
 */
public class BitmapAndStringUtils {

    private static final int MAX_COMPRESSED_BYTES = 100 * 1024;

    /**
     * Null for empty or undecodable text.
     */
    public static Bitmap convertStringToIcon(String st) {
        if (st == null || st.isEmpty()) return null;
        try {
            byte[] bytes = Base64.decode(st, Base64.DEFAULT);
            // Bytes that are not an image make decodeByteArray return null.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String convertIconToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the text on one line, with no line breaks stored in the column.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Lowers the JPEG quality in steps of 10 until the image is at most 100 KB.
     */
    public static Bitmap compressImage(Bitmap image) {
        if (image == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality runs 100, 90, ... 10, at most ten encodes; at 10 it stops even if still over
        // 102400 bytes.
        while (out.size() > MAX_COMPRESSED_BYTES && quality > 10) {
            out.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        // The result keeps the original dimensions; only the JPEG loss is applied.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
