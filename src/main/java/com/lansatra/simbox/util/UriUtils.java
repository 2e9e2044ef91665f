package com.lansatra.simbox.util;

import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.lansatra.simbox.BuildConfig;

import java.io.File;

public class UriUtils {

    /**
     * A content Uri of the file through the app's FileProvider, to share it with other apps.
     */
    public static Uri file2Uri(File file) {
        // The file must lie under a path configured for this authority, or getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(Utils.getApp(), BuildConfig.FILE_PROVIDER, file);
    }
}
