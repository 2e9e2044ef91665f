/*
 * Session actions for the signed-in user. loginSDKSuccess and logout work on the same
 * "login_success" preference flag and the same three database helpers, and speakerChange passes
 * straight to SipPhoneUtil. On login the SDK user is stored, and the databases are released only
 * when the login code differs from the stored "user_name". The SIP account is then set, and access
 * is started or the LinphoneService is launched. On logout the flags are cleared, the SIP stack
 * and service are stopped, cached devices, SIMs and contacts are dropped and the databases are
 * released before the login screen opens.
 */
package com.lansatra.simbox.weex.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.lansatra.simbox.SimboxApp;
import com.lansatra.simbox.bean.DataTransfer;
import com.lansatra.simbox.databases.DBHelper;
import com.lansatra.simbox.databases.DatabaseSupportHelper;
import com.lansatra.simbox.databases.DbHelper3;
import com.lansatra.simbox.http.HttpUtil;
import com.lansatra.simbox.linphone.LinphoneService;
import com.lansatra.simbox.util.SharedPreferencesUtils;
import com.lansatra.simbox.util.SimboxNotificationManager;
import com.lansatra.simbox.util.SipPhoneUtil;
import com.lansatra.simbox.util.Timber;
import com.lansatra.simbox.view.activity.LoginActivity;
import com.ixvonia.sdk.UKSDKManager;
import com.ixvonia.sdk.user.simbox.SBLocalUserInfo;

public class WXOperationModule {

    private static final String TAG = "WXOperationModule";

    /**
     * 退出登录：清除登录状态和 SIP 账号，停止 LinphoneService，关闭当前用户的数据库，回到登录页
     */
    public void logout(Activity activity) {
        Timber.log(TAG, "logout", "activity = " + activity);
        // The application context is used instead of the activity, so the cleanup below still runs
        // when activity is null.
        Context context = SimboxApp.getInstance();
        // Both login flags are cleared here, but loginSDKSuccess sets only "login_success" back to
        // true.
        SharedPreferencesUtils.putBoolean(context, "login_success", false);
        SharedPreferencesUtils.putBoolean(context, "KEY_LOGIN_SUCCESS", false);
        SipPhoneUtil.quit(context);
        SimboxNotificationManager.INSTANCE.cancelAll();
        context.stopService(new Intent(context, LinphoneService.class));
        DataTransfer.INSTANCE.clearDevicesAndSims();
        DataTransfer.INSTANCE.clearContactsData();
        DBHelper.clearDBHelper();
        DatabaseSupportHelper.clearDBHelper();
        DbHelper3.getInstance().destory();
        if (activity != null) {
            Intent intent = new Intent(activity, LoginActivity.class);
            // NEW_TASK together with CLEAR_TASK replaces the whole back stack with the login
            // screen, so Back cannot return to a signed-in screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * 登录成功后：保存用户信息与数据库名(user_name)，设置 SIP 账号，启动 LinphoneService 或直接开始接入
     */
    public void loginSDKSuccess() {
        Context context = SimboxApp.getInstance();
        SBLocalUserInfo user = UKSDKManager.INSTANCE.getUserManager().getSBUserManager().getUserInfo();
        Timber.log(TAG, "loginSDKSuccess", "user = " + user);
        SharedPreferencesUtils.putString(context, "loginData", JSON.toJSONString(user));
        DataTransfer.INSTANCE.updateUserInfo();
        // The helpers are released only when a different account signs in. A user whose login code
        // equals the stored "user_name" keeps the open databases.
        if (!user.getLoginCode().equals(SharedPreferencesUtils.getString(context, "user_name", ""))) {
            DBHelper.clearDBHelper();
            DatabaseSupportHelper.clearDBHelper();
            DbHelper3.getInstance().destory();
        }
        // "user_name" is written only after the comparison above, so during the check it still
        // held the previous account's code.
        SharedPreferencesUtils.putString(context, "user_name", user.getLoginCode());
        SharedPreferencesUtils.putString(context, "login_sip_name", user.getSipCode());
        SharedPreferencesUtils.putString(context, "login_sip_password", user.getSipPwd());
        SharedPreferencesUtils.putBoolean(context, "login_success", true);
        HttpUtil.INSTANCE.processLoginResult();
        // The SIP account is set before access can start, whether access starts below or the
        // service starts instead.
        UKSDKManager.INSTANCE.getAccessManager().setAccount(user.getSipCode(), user.getSipPwd());
        // If LinphoneService is already running, access starts here. Otherwise only the service is
        // started.
        if (LinphoneService.isReady()) {
            UKSDKManager.INSTANCE.getAccessManager().startAccess();
        } else {
            context.startService(new Intent(Intent.ACTION_MAIN).setClass(context, LinphoneService.class));
        }
    }

    /**
     * 打开或关闭扬声器
     */
    public void speakerChange(boolean enable) {
        SipPhoneUtil.enableSpeaker(enable);
    }
}
