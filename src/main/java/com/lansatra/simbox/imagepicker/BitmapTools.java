package com.lansatra.simbox.imagepicker;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.lansatra.simbox.util.BitmapAndStringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Avatar bitmap helpers.
 */
public class BitmapTools {

    /**
     * The largest centred circle of the bitmap.
     */
    public static Bitmap toRound(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    public static Bitmap getBitmapFrimBase64(String base64) {
        return BitmapAndStringUtils.convertStringToIcon(base64);
    }

    /**
     * Saves the bitmap as a JPEG named fileName in dir; false when dir is null or the write fails.
     */
    public static boolean writeBitmap2File(File dir, String fileName, Bitmap bitmap) {
        if (dir == null) return false;
        if (!dir.exists() && !dir.mkdirs()) return false;
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
