package com.lansatra.simbox.permissions.notification.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.lansatra.simbox.util.PermissionManager;

/**
 * Opens the system page of this app's notification settings.
 */
public class NotificationPermissionManager {

    public static NotificationPermissionManager getInstance() {
        return SingletonInstance.INSTANCE;
    }

    private static class SingletonInstance {
        private static final NotificationPermissionManager INSTANCE = new NotificationPermissionManager();
    }

    /**
     * Where the page cannot be started, the app's settings page opens.
     */
    public void startNotificationActivity(Activity activity) {
        try {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            } else {
                intent.putExtra("app_package", activity.getPackageName());
                intent.putExtra("app_uid", activity.getApplicationInfo().uid);
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            PermissionManager.INSTANCE.goToSetting(activity);
        }
    }
}
