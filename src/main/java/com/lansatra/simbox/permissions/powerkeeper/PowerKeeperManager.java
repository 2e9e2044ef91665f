/*
 * Opens a power or battery-management settings screen for the given activity, choosing an explicit
 * component through the first Rom check that matches. Callers get the one shared instance from
 * getInstance and then call startPowerKeeperActivity. If no check matches, or any exception is
 * thrown while building or starting the intent (for example when the named component is not
 * installed), the user is sent to PermissionManager's generic settings route instead.
 */
package com.lansatra.simbox.permissions.powerkeeper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.lansatra.simbox.permissions.floatwindow.permission.Rom;
import com.lansatra.simbox.util.PermissionManager;

public class PowerKeeperManager {

    /**
     * The holder class is initialised only on first access, so the instance is built lazily and
     * the JVM's class initialisation makes it thread-safe without locking.
     */
    public static PowerKeeperManager getInstance(){
        return SingletonInstance.INSTANCE;
    }

    private static class SingletonInstance{
        private static final PowerKeeperManager INSTANCE = new PowerKeeperManager();
    }


    /**
     * The branches are tested in order and only the first match runs, so a device that passes two
     * checks gets the earlier one.
     */
    public void startPowerKeeperActivity(Activity activity){
        Intent intent = new Intent();
        try {
            if (Rom.isHuawei()) {
                // Only version 8 gets its own component; version 4 and every other version start
                // the same settings activity, so those two branches behave identically.
                if(Rom.getEmuiVersion() == 8){
                    intent.setComponent(ComponentName.unflattenFromString("com.huawei.systemmanager/.power.ui.HwPowerManagerActivity"));
                    activity.startActivity(intent);
                }else if(Rom.getEmuiVersion() == 4){
                    intent.setComponent(ComponentName.unflattenFromString("com.android.settings/.Settings$HighPowerApplicationsActivity"));
                    activity.startActivity(intent);
                } else {
                    intent.setComponent(ComponentName.unflattenFromString("com.android.settings/.Settings$HighPowerApplicationsActivity"));
                    activity.startActivity(intent);
                }
            }else if(Rom.isMiui()){
                intent.setComponent(ComponentName.unflattenFromString("com.miui.powerkeeper/com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity"));
                activity.startActivity(intent);
            }else if(Rom.isSOne()){
                // A separate MAIN/LAUNCHER intent is built here, so the shared intent declared
                // above stays unused on this path.
                Intent appIntent = new Intent(Intent.ACTION_MAIN);
                appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                appIntent.setComponent(ComponentName.unflattenFromString("com.android.settings/.Settings$HighPowerApplicationsActivity"));
                activity.startActivity(appIntent);
            }else if(Rom.isOppo()){
                intent.setComponent(ComponentName.unflattenFromString("com.coloros.oppoguardelf/com.coloros.powermanager.fuelgaue.PowerConsumptionActivity"));
                // The own package name goes in the "packageName" extra, and the result comes back
                // to the activity's onActivityResult with request code 200.
                intent.putExtra("packageName",activity.getPackageName());
                activity.startActivityForResult(intent,200);
            }else if(Rom.isVivo()){
                intent.setComponent(ComponentName.unflattenFromString("com.vivo.abe/com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity"));
                intent.putExtra("packageName",activity.getPackageName());
                activity.startActivityForResult(intent,200);
            }else {
                PermissionManager.INSTANCE.goToSetting(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            PermissionManager.INSTANCE.goToSetting(activity);
        }
    }
}
