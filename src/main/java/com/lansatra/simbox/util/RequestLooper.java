/*
 * Schedules delayed and repeating jobs on one main-thread Handler: reload notifications to the
 * weex layer for call and message history, a register-timeout report after 15 seconds, and a
 * device-offline dialog after 15 minutes. Each start method removes its runnable before posting
 * it, so calling it again restarts the timer instead of queueing a second copy. Each stop method,
 * or cancelAll for all of them, drops the pending post.
 */
package com.lansatra.simbox.util;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lansatra.simbox.SimboxApp;
import com.lansatra.simbox.http.ExceptionUpload;
import com.lansatra.simbox.view.activity.DialogActivity;
import com.lansatra.simbox.weex.module.WXUtil;

/**
 * 周期接口循环请求
 *
 */
public class RequestLooper {
    /**
     * Delay in milliseconds before the register-timeout report fires: 15 * 1000 = 15000.
     */
    public static final int REGISTER_OUT_TIME = 15 * 1000;
    // 维护语音最大次数
    private static final int CALL_HISTORY_LOOPER_COUNT_MAX = 1;
    // 记录循环次数
    private static int CALL_HISTORY_LOOPER_COUNT;
    // 维护短信最大次数
    private static final int MESSAGE_HISTORY_LOOPER_COUNT_MAX = 1;
    // 记录循环次数
    private static int MESSAGE_HISTORY_LOOPER_COUNT;
    private static String mImei = "";
    /**
     * Bound to the main looper, so every runnable here, and the counters they change, run on the
     * UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    // 通知weex重新加载通话记录，未达到最大次数时每分钟重复一次
    public static Runnable requestCallHistory = new Runnable() {
        @Override
        public void run() {
            CALL_HISTORY_LOOPER_COUNT++;
            WXUtil.onNotifyAllToWx("kNotifi_call_reload", null);
            // Reposts a minute later until the count reaches the maximum of 1. For example,
            // startGetCallHistory(-2, d) notifies three times as the count goes -1, 0, 1 and stops
            // at 1, while a start count of 0 notifies once.
            if (CALL_HISTORY_LOOPER_COUNT < CALL_HISTORY_LOOPER_COUNT_MAX) {
                handler.postDelayed(this, 60 * 1000);
            } else {
                handler.removeCallbacks(requestCallHistory);
            }
        }
    };

    // 同语音
    public static Runnable requestMessageHistory = new Runnable() {
        @Override
        public void run() {
            MESSAGE_HISTORY_LOOPER_COUNT++;
            WXUtil.onNotifyAllToWx("kNotifi_message_receive", null);
            if (MESSAGE_HISTORY_LOOPER_COUNT < MESSAGE_HISTORY_LOOPER_COUNT_MAX) {
                handler.postDelayed(this, 60 * 1000);
            } else {
                handler.removeCallbacks(requestMessageHistory);
            }
        }
    };

    // 注册超时后上报注册超时异常
    private static Runnable uploadRegisterError = () -> {
        ExceptionUpload.INSTANCE.registerTimeOut(1);
    };

    // 15分钟后弹出设备离线提示
    private static Runnable DeviceOffLine = () -> {
        Intent intent = new Intent(SimboxApp.getInstance(), DialogActivity.class);
        intent.putExtra("type", DialogActivity.Companion.getTYPE_DEVICE_OFF_LINE());
        // mImei is read only when the dialog fires, so the imei from the latest
        // startDeviceOffLineDialog call is the one shown.
        intent.putExtra("imei", mImei);
        // Android requires the new-task flag when an activity is started from a context that is
        // not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SimboxApp.getInstance().startActivity(intent);
    };

    public static void startGetCallHistory(int nowCount, int delay) {
        CALL_HISTORY_LOOPER_COUNT = nowCount;
        handler.removeCallbacks(requestCallHistory);
        handler.postDelayed(requestCallHistory, delay);
    }

    public static void startGetMessageHistory() {
        // Resetting to 0 and posting at once gives one immediate message notification, because the
        // count becomes 1 and is not below the maximum.
        MESSAGE_HISTORY_LOOPER_COUNT = 0;
        handler.removeCallbacks(requestMessageHistory);
        handler.post(requestMessageHistory);
    }

    public static void stopLopper() {
        handler.removeCallbacks(requestCallHistory);
        handler.removeCallbacks(requestMessageHistory);
    }

    public static void cancelAll() {
        stopLopper();
        stopUploadRegisterError();
        stopDeviceOffLineDialog();
    }

    public static void startUploadRegisterError() {
        handler.removeCallbacks(uploadRegisterError);
        handler.postDelayed(uploadRegisterError, REGISTER_OUT_TIME);

    }

    public static void stopUploadRegisterError() {
        handler.removeCallbacks(uploadRegisterError);
    }

    public static void startDeviceOffLineDialog(String imei) {
        RequestLooper.mImei = imei;
        handler.removeCallbacks(DeviceOffLine);
        // 15 * 60 * 1000 = 900000 ms. A later call replaces both the pending dialog and the stored
        // imei.
        handler.postDelayed(DeviceOffLine, 15 * 60 * 1000);
    }

    public static void stopDeviceOffLineDialog() {
        handler.removeCallbacks(DeviceOffLine);
    }


}
