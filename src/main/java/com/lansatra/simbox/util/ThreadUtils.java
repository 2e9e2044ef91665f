/*
 * Hands a Task to the io thread through the Kotlin ioThread helper and brings its outcome back to
 * the main thread through one Handler on the main looper. Task.run does the work, then posts
 * onSuccess with the result or onFail with whatever was thrown.
 */
package com.lansatra.simbox.util;

import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;

/**
 * Runs tasks on the single io thread (see ioThread) and reports their result on the main thread.
 */
public class ThreadUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static <T> void executeBySingle(final Task<T> task) {
        // The lambda returns Unit.INSTANCE because the Kotlin helper takes a function that returns
        // Unit.
        ExecutorsKt.ioThread(() -> {
            task.run();
            return Unit.INSTANCE;
        });
    }

    public abstract static class Task<T> implements Runnable {

        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public abstract void onCancel();

        public abstract void onFail(Throwable t);

        @Override
        public void run() {
            try {
                final T result = doInBackground();
                MAIN.post(() -> onSuccess(result));
            } catch (final Throwable t) {
                MAIN.post(() -> onFail(t));
            }
        }
    }
}
