package com.lansatra.simbox.business.update.bean;

/**
 * The answer of the version check (UDP, CFG, VER, FTP) and of the version description (DESC,
 * SIZE). UDP "0" means this is the last version, "2" a forced update; FTP is the URL of the APK.
 */
public class VersionRes {
    public String UDP;
    public String CFG;
    public String VER;
    public String FTP;
    public String DESC;
    public String SIZE;

    public boolean isLastVersion() {
        // A missing UDP counts as no update.
        return UDP == null || "0".equals(UDP);
    }

    public boolean isForceUpdate() {
        return "2".equals(UDP);
    }

    /**
     * The scheme and host of FTP, e.g. "http://host:80" of "http://host:80/apk/app.apk".
     */
    public String getFtpUrl() {
        return FTP == null ? null : FTP.substring(0, pathStart());
    }

    /**
     * The folder of the APK on the server, e.g. "/apk".
     */
    public String getWorkingDir() {
        return FTP == null ? null : FTP.substring(pathStart(), FTP.lastIndexOf('/'));
    }

    /**
     * The file name of the APK, e.g. "app.apk".
     */
    public String getFtpFile() {
        return FTP == null ? null : FTP.substring(FTP.lastIndexOf('/') + 1);
    }

    private int pathStart() {
        // The first "/" after "://"; without "://", indexOf gives -1, so the search starts at
        // index 2.
        int slash = FTP.indexOf('/', FTP.indexOf("://") + 3);
        // No path: the host part is all of FTP.
        return slash < 0 ? FTP.length() : slash;
    }

    @Override
    public String toString() {
        return "VersionRes{UDP='" + UDP + "', CFG='" + CFG + "', VER='" + VER + "', FTP='" + FTP
                + "', DESC='" + DESC + "', SIZE='" + SIZE + "'}";
    }
}
