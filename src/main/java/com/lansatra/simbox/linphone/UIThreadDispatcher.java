package com.lansatra.simbox.linphone;

import android.os.Handler;
import android.os.Looper;

/**
 * 把任务交给主线程执行。
 */
public class UIThreadDispatcher {
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void dispatch(Runnable r) {
        mHandler.post(r);
    }
}
