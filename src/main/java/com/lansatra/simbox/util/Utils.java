package com.lansatra.simbox.util;

import android.app.Application;

/**
 * Keeps the Application for the util classes that need a context of their own.
 */
public class Utils {

    private static Application sApp;

    public static void init(Application app) {
        // Must run before any util calls getApp, which returns null until then.
        sApp = app;
    }

    public static Application getApp() {
        return sApp;
    }
}
