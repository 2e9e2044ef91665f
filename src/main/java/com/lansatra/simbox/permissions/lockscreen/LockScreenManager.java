package com.lansatra.simbox.permissions.lockscreen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.lansatra.simbox.permissions.floatwindow.permission.Rom;
import com.lansatra.simbox.permissions.notification.permission.NotificationPermissionManager;
import com.lansatra.simbox.util.PermissionManager;

/**
 * Opens the screen where the user lets this app's notifications and calls show on the lock screen.
 */
public class LockScreenManager {

    public static LockScreenManager getInstance() {
        return SingletonInstance.INSTANCE;
    }

    private static class SingletonInstance {
        private static final LockScreenManager INSTANCE = new LockScreenManager();
    }

    /**
     * MIUI keeps it among the app's permissions; elsewhere it is part of the notification settings.
     */
    public void startLockScreenNotificationActivity(Activity activity) {
        if (!Rom.isMiui()) {
            NotificationPermissionManager.getInstance().startNotificationActivity(activity);
            return;
        }
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setComponent(ComponentName.unflattenFromString(
                    "com.miui.securitycenter/com.miui.permcenter.permissions.PermissionsEditorActivity"));
            intent.putExtra("extra_pkgname", activity.getPackageName());
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            PermissionManager.INSTANCE.goToSetting(activity);
        }
    }
}
