package com.lansatra.simbox.util;

import com.lansatra.simbox.SimboxApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The log files that the log upload collects.
 */
public class FileUtil {

    /**
     * The count of the daily log files ("yyyy-MM-dd.log") in the storage path.
     */
    public static int getLogFileNum() {
        int count = 0;
        for (File file : getFileSort(DeviceUtil.getStoragePath(SimboxApp.getInstance()))) {
            // Only names starting with "20" count, so "Exception.log" and other logs in the same
            // folder are left out.
            if (file.isFile() && file.getName().startsWith("20") && file.getName().endsWith(".log")) count++;
        }
        return count;
    }

    /**
     * The files in the folder, newest first.
     */
    public static List<File> getFileSort(String path) {
        File[] files = new File(path).listFiles();
        // listFiles gives null for a missing or unreadable folder; that yields an empty list.
        List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        // Comparing b to a sorts by lastModified descending, newest first.
        Collections.sort(list, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return list;
    }

    /**
     * Linphone's own log files, kept in the app's private files folder.
     */
    public static File[] getLinPhoneLogFile() {
        File[] files = SimboxApp.getInstance().getFilesDir().listFiles(
                (dir, name) -> name.startsWith("linphone") && name.endsWith(".log"));
        // An empty array stands in for null when the files folder cannot be listed.
        return files == null ? new File[0] : files;
    }
}
