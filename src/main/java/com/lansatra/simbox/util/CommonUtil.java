package com.lansatra.simbox.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

public class CommonUtil {

    /**
     * The name of the process with the given pid. Where the system lists no such process, the
     * process of this app (its own name, else the application's process name, else the package).
     */
    public static String getCurProcessName(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null manager and a null process list both fall through to this app's own name.
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) return info.processName;
            }
        }
        // Application.getProcessName() exists only from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !TextUtils.isEmpty(Application.getProcessName())) {
            return Application.getProcessName();
        }
        String name = context.getApplicationInfo().processName;
        // An empty process name means the default process, which is named after the package.
        return TextUtils.isEmpty(name) ? context.getPackageName() : name;
    }

    public static boolean isInstalledApk(Context context, String packageName) {
        try {
            // Flags 0: only whether the package exists is checked.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
