/*
 * The flow is gallery or camera, then crop. Nothing here reads the results; a caller handling the
 * request codes can pass the picked or captured Uri to cropImage. Each camera or crop request
 * overwrites its public static Uri, so the fields hold only the latest target.
 */
package com.lansatra.simbox.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Picks an avatar from the gallery or the camera, then crops it square. The results come back to
 * the activity as request codes 5002 (gallery), 5001 (camera) and 5003 (crop); the camera picture
 * and the crop are written to imageUriFromCamera and cropImageUri.
 */
public class RxPhotoTool {

    private static final int GET_IMAGE_BY_CAMERA = 5001;
    private static final int GET_IMAGE_FROM_PHONE = 5002;
    private static final int CROP_IMAGE = 5003;

    public static Uri imageUriFromCamera;
    public static Uri cropImageUri;

    public static void openLocalImage(Activity activity) {
        if (activity == null) return;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, GET_IMAGE_FROM_PHONE);
    }

    public static void openCameraImage(Activity activity) {
        if (activity == null) return;
        // Set before launching so the picture can be found once the result arrives, since the
        // camera writes it to the EXTRA_OUTPUT Uri.
        imageUriFromCamera = newImageUri(activity, "IMG_");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromCamera);
        // The grant flags let the camera app write to this app's Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, GET_IMAGE_BY_CAMERA);
    }

    public static void cropImage(Activity activity, Uri srcUri) {
        if (activity == null || srcUri == null) return;
        cropImageUri = newImageUri(activity, "CROP_");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(srcUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // The crop is fixed at a 1:1 aspect and 800 by 800 pixels; with return-data false it is
        // written to cropImageUri instead of coming back in the result Intent.
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 800);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
        // The ClipData carries the output Uri so the grant flags reach it, not only the source Uri
        // set as data.
        intent.setClipData(ClipData.newRawUri("", cropImageUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, CROP_IMAGE);
    }

    private static Uri newImageUri(Activity activity, String prefix) {
        // Falls back to internal files when external storage is unavailable; a name such as
        // "CROP_" plus the current milliseconds plus ".jpg" differs for calls made in different
        // milliseconds.
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = activity.getFilesDir();
        dir.mkdirs();
        return UriUtils.file2Uri(new File(dir, prefix + System.currentTimeMillis() + ".jpg"));
    }
}
