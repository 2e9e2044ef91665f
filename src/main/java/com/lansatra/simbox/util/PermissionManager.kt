/*
 * Handles the app's runtime permission requests and sends the user to the right settings screen
 * when a permission must be granted by hand. The request methods run an RxPermissions combined
 * request and pass its single result to a PermissionCallBack through DefaultConsumer. The dialog
 * overloads of goToGrantedPermission lead to the one-argument version, which picks a vendor
 * permission screen by Build.MANUFACTURER and falls back to the app's system details page when a
 * vendor screen cannot be launched. Other checks cover notifications (through reflection on
 * AppOpsManager), drawing overlays and battery optimization exemption. The object holds no mutable
 * state.
 */
package com.lansatra.simbox.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.Log

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.view.activity.DialogActivity
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

import timber.log.Timber

/**
 * 权限申请管理类
 */
object PermissionManager {
    //通知权限
    private val OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION"
    /**
     * Method and field names looked up by reflection in isNotificationEnabled; the lookup is by
     * string, so a missing method or field only shows up as a caught exception there.
     */
    private val CHECK_OP_NO_THROW = "checkOpNoThrow"

    //忽略电池优化的请求码
    val REQUEST_IGNORE_BATTERY_CODE = 1001

    /**
     * These values are compared with Build.MANUFACTURER by exact, case-sensitive equality in
     * goToGrantedPermission, so a device reporting "xiaomi" instead of "Xiaomi" does not match and
     * falls through to goToSetting.
     */
    private val MANUFACTURER_XIAOMI = "Xiaomi"//小米
    private val MANUFACTURER_MEIZU = "Meizu"//魅族
    private val MANUFACTURER_HUAWEI = "Huawei"//华为
    private const val MANUFACTURER_SAMSUNG = "samsung"//三星
    private val MANUFACTURER_SONY = "Sony"//索尼
    private val MANUFACTURER_OPPO = "OPPO"//OPPO
    private val MANUFACTURER_LG = "LG"//LG
    private const val MANUFACTURER_VIVO = "vivo"//vivo
    private const val MANUFACTURER_YULONG = "YuLong"//酷派
    private val MANUFACTURER_LETV = "Letv"//乐视
    private const val MANUFACTURER_ZTE = "ZTE"//中兴
    private const val MANUFACTURER_LENOVO = "LENOVO"//联想

    /**
     * Gets the one Permission emitted by requestEachCombined. It merges all the requested
     * permissions, so granted is true only when every one was granted. With a null callBack the
     * result is dropped.
     */
    class DefaultConsumer(private var callBack: PermissionCallBack?) : Consumer<Permission> {
        override fun accept(permission: Permission) {
            if (permission.granted) {//允许权限
                callBack?.successful()
            } else if (permission.shouldShowRequestPermissionRationale) {//被拒绝，但仍可再次申请
                callBack?.shouldShowRequestPermissionRationale()
            } else {//权限被禁止且不再询问
                // Denied with "don't ask again". The system dialog will no longer appear, so the
                // usual next step is one of the goToGrantedPermission overloads.
                callBack?.failed()
            }
        }
    }

    fun requestPermission(activity: FragmentActivity, permission: Array<String>, callBack: PermissionCallBack) {
        val rxPermissions = RxPermissions(activity)
    }

    /**
     * 获取摄像头权限
     */
    fun requestCamera(activity: FragmentActivity, callBack: PermissionCallBack?) {
        // Each call makes a new RxPermissions for the given activity. The request shows the system
        // dialog and delivers one combined result to DefaultConsumer.
        val rxPermissions = RxPermissions(activity)
        rxPermissions.requestEachCombined("android.permission.CAMERA").subscribe(DefaultConsumer(callBack))
    }

    /**
     * 获取SD卡权限
     */
    fun requestSDCard(activity: FragmentActivity, callBack: PermissionCallBack?) {
        val rxPermissions = RxPermissions(activity)
        // Both storage permissions are asked for together, so the callback gets one result:
        // successful only if both are granted, rationale if either can still be asked.
        rxPermissions.requestEachCombined("android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE").subscribe(DefaultConsumer(callBack))
    }

    /**
     * 获取电话权限
     */
    fun requestPhoneState(activity: FragmentActivity, callBack: PermissionCallBack?) {
        val rxPermissions = RxPermissions(activity)
        rxPermissions.requestEachCombined("android.permission.READ_PHONE_STATE").subscribe(DefaultConsumer(callBack))
    }

    /**
     * 获取录音权限
     */
    fun requestAudio(activity: FragmentActivity, callBack: PermissionCallBack?) {
        val rxPermissions = RxPermissions(activity)
        rxPermissions.requestEachCombined("android.permission.RECORD_AUDIO").subscribe(DefaultConsumer(callBack))
    }

    /**
     * 判断是否有权限
     */
    fun hasPermission(context: Context, permission: String): Boolean {
        // True only for PERMISSION_GRANTED. Any denial gives false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 授予权限
     */
    fun goToGrantedPermission(context: Activity, content: String, cancelByTouch: Boolean, cancelByBack: Boolean) {
        // The single button leads to goToGrantedPermission(activity). The two cancel flags are
        // passed to DialogUtil unchanged.
        DialogUtil.createOneButtonDialog(context, null, content,
            context.getString(R.string.setting_immediately),
            object : DialogUtil.OnClickYesListener {
                override fun onClickYes() {
                    goToGrantedPermission(context)
                }
            }, cancelByTouch, cancelByBack)
    }

    /**
     * 授予权限
     */
    fun goToGrantedPermission(context: Activity, title: String, content: String, cancelByTouch: Boolean, cancelByBack: Boolean) {
        // Same flow with cancel and open buttons. The cancel listener is null, so cancelling only
        // closes the dialog.
        DialogUtil.createConfirmDialog(context, title, content, context.getString(R.string.cancel),
            context.getString(R.string.open_immediately),
            null, object : DialogUtil.OnClickYesListener {
            override fun onClickYes() {
                goToGrantedPermission(context)
            }
        }, cancelByTouch, cancelByBack)
    }

    /**
     * 根据手机类型进行引导授权
     * @param activity Activity
     */
    fun goToGrantedPermission(activity: Activity) {
        // Example: on a device whose manufacturer is "Huawei" this calls gotoHuaweiPermission. Any
        // value with no branch here, including the other manufacturer constants above, goes to
        // goToSetting.
        when (Build.MANUFACTURER) {
            MANUFACTURER_XIAOMI -> gotoMiuiPermission(activity)
            MANUFACTURER_MEIZU -> gotoMeizuPermission(activity)
            MANUFACTURER_HUAWEI -> gotoHuaweiPermission(activity)
            MANUFACTURER_SONY -> gotoSonyPermission(activity)
            MANUFACTURER_OPPO -> gotoOppoPermission(activity)
            MANUFACTURER_LG -> gotoLgPermission(activity)
            MANUFACTURER_LETV -> gotoLetvPermission(activity)
            else -> goToSetting(activity)
        }
    }

    /**
     * 默认前往系统的设置
     * @param activity Activity
     */
    fun goToSetting(activity: Activity) {
        // Opens this app's page in the system settings. Request code 200 comes back in the
        // activity's onActivityResult.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", activity.packageName, null)
        intent.data = uri
        activity.startActivityForResult(intent, 200)
    }

    /**
     * 跳转到当前包名对应的应用权限授权页面
     * @param activity Activity
     * @param packageName String
     * @param className String
     */
    private fun goToGrantedPermission(activity: Activity, packageName: String, className: String) {
        // Shared by the vendor methods that open an explicit component. If that component does not
        // exist, the start throws, the exception is caught, and the user is sent to goToSetting
        // instead.
        Log.e("info", "去开启权限")
        try {
            val intent = Intent()
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The extra carries a fixed package string, not activity.packageName.
            intent.putExtra("packageName", "com.lansatra.simbox")
            intent.component = ComponentName(packageName, className)
            activity.startActivityForResult(intent, 200)
        } catch (e: Exception) {
            e.printStackTrace()
            goToSetting(activity)
        }
    }

    /**
     * 跳转到miui的权限管理页面
     * @param activity Activity
     */
    private fun gotoMiuiPermission(activity: Activity) {
        Timber.d("跳转到miui的权限管理页面")
        try {
            // Tries up to three screens: this editor class, then a second editor class, then
            // goToSetting. It uses startActivity, so no result comes back to the activity.
            val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
            intent.putExtra("extra_pkgname", activity.packageName)
            activity.startActivity(intent)
        } catch (e: Exception) {
            // 该页面不可用时改用另一个权限编辑页面
            try {
                val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity")
                intent.putExtra("extra_pkgname", activity.packageName)
                activity.startActivity(intent)
            } catch (e1: Exception) {
                goToSetting(activity)
            }
        }
    }

    /**
     * 跳转到魅族的权限管理系统
     * @param activity Activity
     */
    private fun gotoMeizuPermission(activity: Activity) {
        Timber.d("跳转到魅族的权限管理系统")
        try {
            // An implicit action. If no activity handles it, the thrown exception leads to
            // goToSetting.
            val intent = Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", "com.lansatra.simbox")
            activity.startActivityForResult(intent, 200);
        } catch (e: Exception) {
            e.printStackTrace();
            goToSetting(activity)
        }
    }

    /**
     * 华为的权限管理页面
     * @param activity Activity
     */
    private fun gotoHuaweiPermission(activity: Activity) {
        Timber.d("华为的权限管理页面")
        // Delegates to the explicit-component overload, which handles the fallback to goToSetting.
        goToGrantedPermission(activity, "com.huawei.systemmanager",
            "com.huawei.permissionmanager.ui.MainActivity")
    }

    /**
     * 索尼的权限管理页面
     */
    private fun gotoSonyPermission(activity: Activity) {
        Timber.d("索尼的权限管理页面")
        goToGrantedPermission(activity, "com.sonymobile.cta",
            "com.sonymobile.cta.SomcCTAMainActivity")
    }

    /**
     * OPPO的权限管理页面
     */
    private fun gotoOppoPermission(activity: Activity) {
        Timber.d("OPPO的权限管理页面")
        goToGrantedPermission(activity, "com.color.safecenter",
            "com.color.safecenter.permission.PermissionManagerActivity")
    }

    /**
     * LG的权限管理页面
     */
    private fun gotoLgPermission(activity: Activity) {
        Timber.d("LG的权限管理页面")
        goToGrantedPermission(activity, "com.android.settings",
            "com.android.settings.Settings\$AccessLockSummaryActivity")
    }

    /**
     * 乐视的权限管理页面
     */
    private fun gotoLetvPermission(activity: Activity) {
        Timber.d("乐视的权限管理页面")
        goToGrantedPermission(activity, "com.letv.android.letvsafe",
            "com.letv.android.letvsafe.PermissionAndApps")
    }

    /**
     * 判断是否允许显示通知
     *
     * @param context Context
     * @return Boolean  true被允许 false被禁止
     */
    @SuppressLint("NewApi")
    fun isNotificationEnabled(context: Context): Boolean {
        // Reads the static OP_POST_NOTIFICATION constant by reflection and passes it, with this
        // app's uid and package, to checkOpNoThrow. The argument to get is ignored because the
        // field is static.
        val mAppOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val appInfo = context.applicationInfo
        val pkg = context.applicationContext.packageName
        val uid = appInfo.uid
        var appOpsClass: Class<*>? = null
        try {
            appOpsClass = Class.forName(AppOpsManager::class.java.name)
            val checkOpNoThrowMethod = appOpsClass!!.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String::class.java)
            val opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION)
            val value = opPostNotificationValue.get(Int::class.java) as Int
            // True only when the mode is MODE_ALLOWED. An ignored or errored mode gives false.
            return checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) as Int == AppOpsManager.MODE_ALLOWED

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reached whenever the reflection throws, so the caller then treats notifications as
        // enabled.
        return true
    }

    /**
     * 显示对话框 并跳转到设置
     *
     * @param context
     */
    fun showNotificationTip(context: Context) {
        // The dialog appears only when notifications are judged disabled. Its confirm action opens
        // the general settings screen, not this app's page.
        if (!PermissionManager.isNotificationEnabled(context)) {
            DialogUtil.createConfirmDialog(context, null, context.resources.getString(R.string.message_open_notification),
                    null, object : DialogUtil.OnClickYesListener {
                override fun onClickYes() {
                    val localIntent = Intent("android.settings.SETTINGS")
                    context.startActivity(localIntent)
                }
            }, true, true)
        }
    }

    /**
     * 显示对话框引导用户授权"请悬浮弹出窗口"
     *
     * @param context 上下文
     * @return 返回是否有悬浮窗权限，true有，false无
     */
    fun askFloatPermissionWithDialog(context: Context, title: String? = null, content: String? = null): Boolean {
        // A null or empty title or content falls back to a string resource. For example, title ""
        // gives R.string.tip. The return value is the state before the dialog, so a later grant is
        // not reflected in it.
        val isOverlays = askFloatPermission(context)
        if (!isOverlays) {
            var title1 = context.getString(R.string.tip)
            if (!TextUtils.isEmpty(title)) {
                title1 = title!!
            }
            var content1 = context.getString(R.string.permissions_no_overlay)
            if (!TextUtils.isEmpty(content)) {
                content1 = content!!
            }
            DialogUtil.createConfirmDialog(context, title1, content1, null,
                DialogUtil.OnClickYesListener {
                    // Opens the overlay-permission screen for this package. Using startActivity
                    // means no result comes back.
                    val intent = Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                        Uri.parse("package:" + context.packageName))
                    context.startActivity(intent)
                }, true, true)
        }
        return isOverlays
    }

    /**
     * A call with only a context resolves to this overload, because Kotlin prefers the candidate
     * that needs no default arguments. It starts DialogActivity from the application instance,
     * which needs FLAG_ACTIVITY_NEW_TASK because there is no activity task.
     */
    fun askFloatPermissionWithDialog(context: Context) {
        if (askFloatPermission(context)) {
            return
        }
        val intent = Intent(SimboxApp.getInstance(), DialogActivity::class.java)
        intent.putExtra(DialogActivity.KEY, DialogActivity.TYPE_ASK_FLOAT)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        SimboxApp.getInstance().startActivity(intent)
    }

    /**
     * 返回是否允许显示悬浮窗
     *
     * @param context 上下文
     * @return 是否允许显示悬浮窗
     */
    fun askFloatPermission(context: Context): Boolean {
        // Below API 23 overlay permission is granted at install time, so the check returns true
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return if (!Settings.canDrawOverlays(context)) {
                return false
            } else {
                true
            }
        }
        return true
    }

    /**
     * 判断是否忽略电池优化，未忽略时跳转到设置请求忽略
     */
    fun isIgnoringBatteryOptimizations(activity: Activity): Boolean {
        // More than a check: when the app is not exempt on API 23 or later, it also opens the
        // exemption request screen. Below API 23 it returns true.
        var isIgnoring = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val packageName = activity.packageName
            val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(packageName)
            if (!isIgnoring) {
                gotoSettingIgnoringBatteryOptimizations(activity)
            }
        } else {
            isIgnoring = true
        }
        Timber.d("DozeReceiver=====应用是否已经忽略了省电模式========$isIgnoring")

        return isIgnoring
    }

    /**
     * 请求忽略电池优化
     */
    @SuppressLint("BatteryLife")
    private fun gotoSettingIgnoringBatteryOptimizations(activity: Activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val intent = Intent()
                val packageName = activity.packageName
                intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                intent.data = Uri.parse("package:$packageName")
                // The user's choice comes back under REQUEST_IGNORE_BATTERY_CODE. Any launch
                // exception is swallowed, and the caller has already decided to return false.
                activity.startActivityForResult(intent, REQUEST_IGNORE_BATTERY_CODE)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 检查是否获取了某项固定权限
     */
    fun checkPermissions(permission: String): Boolean {
        // Uses the application instance instead of a given context, so callers without an Activity
        // can use it.
        return ContextCompat.checkSelfPermission(SimboxApp.getInstance().applicationContext,
            permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * For each request, DefaultConsumer calls exactly one of these methods: granted, denied but
     * askable, or permanently denied.
     */
    interface PermissionCallBack {
        fun successful()
        fun failed()
        fun shouldShowRequestPermissionRationale()
    }
}
