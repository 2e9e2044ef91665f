/*
 * Tries to open a manufacturer-specific system management screen for this app, passing the app's
 * package where that screen takes it. The device is identified by checks in Rom and PhoneRomUtil,
 * and PermissionManager's settings page is the fallback whenever no branch applies or a launch
 * throws.
 */
package com.lansatra.simbox.permissions.background;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import com.lansatra.simbox.R;
import com.lansatra.simbox.permissions.floatwindow.permission.Rom;
import com.lansatra.simbox.util.PermissionManager;
import com.lansatra.simbox.util.PhoneRomUtil;

public class BackGroundManager {
    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization guarantees the single instance is created just once.
     */
    private static class SingletonInstance {
        private static final BackGroundManager INSTANCE = new BackGroundManager();
    }

    public static BackGroundManager getInstance() {
        return SingletonInstance.INSTANCE;
    }




    private static String getMobileType()
    {
        return Build.MANUFACTURER;
    }


    public void startBackGroundActivity(Activity activity) {
        Intent intent = new Intent();
        // The branches are tested in order and the first match wins, so a device that passes
        // several checks takes the earliest one.
        try {
            if (Rom.isHuawei()) {
                // getEmuiVersion returns 4.0 whenever the property cannot be read or parsed, so
                // such devices take the second component. Each call also runs a new getprop
                // process.
                if (Rom.getEmuiVersion() == 8.0 || Rom.getEmuiVersion() == 8.1) {
                    //针对华为EMUI 8.0,8.1
                    intent.setComponent(ComponentName.unflattenFromString("com.huawei.systemmanager/.appcontrol.activity.StartupAppControlActivity"));
                } else if (Rom.getEmuiVersion() == 4.0) {
                    //老版本的华为
                    intent.setComponent(ComponentName.unflattenFromString("com.huawei.systemmanager/com.huawei.systemmanager.optimize.process.ProtectActivity"));

                }
                activity.startActivity(intent);
            } else if (Rom.isMiui()) {
                ComponentName componentName = new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity");
                intent.putExtra("package_name", activity.getPackageName());
                intent.putExtra("package_label", activity.getString(R.string.app_name));
                intent.setComponent(componentName);
                activity.startActivity(intent);
            } else if (Rom.isLeMobolie()) {
                intent.setComponent(ComponentName.unflattenFromString("com.letv.android.letvsafe/.FreezeAppManageActivity"));
                activity.startActivity(intent);
            }else if(PhoneRomUtil.isVivoPhone()){
                // From API level 25 on, the generic settings page is used. Below that level the
                // whitelist screen opens with request code 200, and its result is delivered to the
                // activity's onActivityResult.
                if (android.os.Build.VERSION.SDK_INT >= 25) {
                    PermissionManager.INSTANCE.goToSetting(activity);
                }else{
                    intent.setComponent(ComponentName.unflattenFromString("com.iqoo.secure/.ui.phoneoptimize.AddWhiteListActivity"));
                    intent.putExtra("packageName", activity.getPackageName());
                    activity.startActivityForResult(intent,200);//跳转到选择应用界面
                }
            } else {
                PermissionManager.INSTANCE.goToSetting(activity);
            }
        } catch (Exception n) {
            n.printStackTrace();
            // Any exception from a launch in any branch, such as a target activity that cannot be
            // found, ends up here and opens the general settings page instead.
            PermissionManager.INSTANCE.goToSetting(activity);
        }
    }
}
