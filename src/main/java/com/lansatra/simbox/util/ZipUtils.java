/*
 * Writes each existing source file as a flat entry named after the file alone, copying it through
 * an 8 KB buffer. The sources are deleted only after the zip stream has closed.
 */
package com.lansatra.simbox.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Packs the files (by their names, missing ones skipped) into one zip; deleteSrc removes the
     * packed files afterwards.
     */
    public static boolean zipFiles(Collection<String> srcFilePaths, String zipFilePath, boolean deleteSrc)
            throws IOException {
        // Null arguments give false; any I/O failure is thrown instead, and then nothing is
        // deleted.
        if (srcFilePaths == null || zipFilePath == null) return false;
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFilePath))) {
            byte[] buffer = new byte[8192];
            for (String path : srcFilePaths) {
                File file = new File(path);
                if (!file.isFile()) continue;
                // Entries carry no folder, so two sources with the same file name make
                // putNextEntry throw a ZipException.
                zos.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        zos.write(buffer, 0, len);
                    }
                }
                zos.closeEntry();
            }
        }
        // Deletion runs over every given path, including the ones skipped above as missing or not
        // plain files.
        if (deleteSrc) {
            for (String path : srcFilePaths) {
                new File(path).delete();
            }
        }
        return true;
    }
}
