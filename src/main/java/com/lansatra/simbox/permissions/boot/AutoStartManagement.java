package com.lansatra.simbox.permissions.boot;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.lansatra.simbox.permissions.floatwindow.permission.Rom;
import com.lansatra.simbox.util.PermissionManager;

/**
 * Opens the vendor screen where the user lets this app start by itself.
 */
public class AutoStartManagement {

    public static AutoStartManagement getInstance() {
        return SingletonInstance.INSTANCE;
    }

    private static class SingletonInstance {
        private static final AutoStartManagement INSTANCE = new AutoStartManagement();
    }

    /**
     * Where the vendor has no such screen, or it cannot be started, the app's settings page opens.
     */
    public void autoStartManager(Activity activity) {
        String component = null;
        if (Rom.isHuawei()) {
            component = Rom.getEmuiVersion() >= 8.0
                    ? "com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity"
                    : "com.huawei.systemmanager/.optimize.bootstart.BootStartActivity";
        } else if (Rom.isMiui()) {
            component = "com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity";
        } else if (Rom.isOppo()) {
            component = "com.coloros.safecenter/.startupapp.StartupAppListActivity";
        } else if (Rom.isVivo()) {
            component = "com.iqoo.secure/.ui.phoneoptimize.BgStartUpManager";
        } else if (Rom.isMeizu()) {
            component = "com.meizu.safe/.permission.SmartBGActivity";
        } else if (Rom.isSamsung()) {
            component = "com.samsung.android.sm_cn/com.samsung.android.sm.ui.ram.AutoRunActivity";
        } else if (Rom.isLeMobolie()) {
            component = "com.letv.android.letvsafe/.AutobootManageActivity";
        }
        try {
            if (component == null) {
                PermissionManager.INSTANCE.goToSetting(activity);
                return;
            }
            Intent intent = new Intent();
            intent.setComponent(ComponentName.unflattenFromString(component));
            intent.putExtra("packageName", activity.getPackageName());
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            PermissionManager.INSTANCE.goToSetting(activity);
        }
    }
}
