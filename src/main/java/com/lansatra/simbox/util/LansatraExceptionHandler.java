/*
 * One shared handler: init stores the application context and installs this object as the default
 * handler, keeping the one it replaces; on a crash it writes a timestamped, thread-named stack
 * trace before delegating.
 */
package com.lansatra.simbox.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Crash handler: appends each uncaught exception to "Exception.log" in the storage path (which the
 * log upload sends along), then hands the crash on to the previous handler.
 */
public class LansatraExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final LansatraExceptionHandler INSTANCE = new LansatraExceptionHandler();
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static LansatraExceptionHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        // The check stops a second init from recording this handler as its own predecessor, which
        // would make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Relies on the context that only init sets, so init must run before any crash is handled.
        File file = new File(DeviceUtil.getStoragePath(context), "Exception.log");
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
                    + " thread " + thread.getName() + "\n" + Log.getStackTraceString(ex) + "\n");
        } catch (IOException e) {
            Log.e("LansatraExceptionHandler", "write crash failed: " + e.getMessage());
        }
        // With no previous handler, nothing is passed on after the write.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
