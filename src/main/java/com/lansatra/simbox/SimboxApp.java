/*
 * Application entry point that, in the main process only, sets up the SDK, crash handler, login,
 * payment library and lifecycle tracking in onCreate. The static app reference set there backs
 * getInstance, which the other methods use as their context. syncInit runs further setup on a
 * background task and registers with EventBus, so onEventMainThread can receive
 * LinphoneServiceReady and start access again. SwitchBackgroundCallbacks counts started
 * activities, and when the app returns from the background it reopens CallActivity if a call is
 * still in progress.
 */
package com.lansatra.simbox;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.annotation.Nullable;
import android.util.Log;

import com.priridex.pay.api.RxWxPay;
import com.lansatra.simbox.contants.Constants;
import com.lansatra.simbox.events.LinphoneServiceReady;
import com.lansatra.simbox.linphone.LinphoneManager;
import com.lansatra.simbox.linphone.LinphoneService;
import com.lansatra.simbox.remote.TerminalServer;
import com.lansatra.simbox.uksdk.UKSDKListener;
import com.lansatra.simbox.util.CommonUtil;
import com.lansatra.simbox.util.DeviceUtil;
import com.lansatra.simbox.util.DialogUtil;
import com.lansatra.simbox.util.LansatraExceptionHandler;
import com.lansatra.simbox.util.LogUtils;
import com.lansatra.simbox.util.SharedPreferencesUtils;
import com.lansatra.simbox.util.ThreadUtils;
import com.lansatra.simbox.util.Timber;
import com.lansatra.simbox.util.Utils;
import com.lansatra.simbox.view.activity.CallActivity;
import com.lansatra.simbox.view.activity.InitializeService;
import com.ixvonia.sdk.Options;
import com.ixvonia.sdk.UKSDKManager;
import com.ixvonia.sdk.kefu.CustomServiceOptions;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.xutils.x;

public class SimboxApp extends Application {

    private static final String TAG = "SimboxApp";
    public static final String UPDATE_STATUS_ACTION = "com.lansatra.simbox.action.UPDATE_STATUS";
    static SimboxApp app;
    private Handler handler;
    public boolean registFlag = true;
    /**
     * Compared with the current process name in onCreate; only a match with MAIN_PROCESS_NAME
     * triggers the full setup.
     */
    String MAIN_PROCESS_NAME = "com.lansatra.simbox";
    String SUB_PROCESS_NAME_CHANNEL = "com.lansatra.simbox:channel";
    String SUB_PROCESS_NAME_PUSHSERVICE = "com.lansatra.simbox:pushservice";
    /**
     * Set only by onEventMainThread, so it is still false when initConfig runs from onCreate.
     */
    private boolean linphoneServiceIsReady = false;

    /**
     * Number of activities started but not yet stopped, kept by SwitchBackgroundCallbacks.
     */
    int appCount = 0;
    /**
     * Set when appCount drops to 0 and cleared by the next activity resume, which is the moment
     * launchCallActivity is tried.
     */
    boolean isRunInBackground = false;

    /**
     * Forces fontScale to 1 on every call so layouts ignore the user's system font size; the
     * Configuration object is changed in place and pushed back before returning.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.fontScale = 1; //1 设置正常字体大小的倍数
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);

        // Must be set before the process-name checks below, which pass app as the context, and
        // before anything that calls getInstance.
        app = this;

        Timber.d("SimboxApp init processName = " + CommonUtil.getCurProcessName(app, Process.myPid()));
        Timber.d("Phone Model:" + Build.MODEL);
        // Only the main process gets the SDK, login, payment and lifecycle setup; any other
        // process keeps just Utils.init and the app reference.
        if (MAIN_PROCESS_NAME.equals(CommonUtil.getCurProcessName(app, Process.myPid()))) {
            initUKSDK(app);
            InitializeService.start(this);
            initDependencies();
            initConfig();
            x.Ext.init(this);
            RxWxPay.init(this);

            // Both callbacks are registered here, so background tracking and the activity stack
            // exist only in the main process.
            this.registerActivityLifecycleCallbacks(new SwitchBackgroundCallbacks());
            this.registerActivityLifecycleCallbacks(com.lansatra.simbox.util.ActivityStackManager.getInstance());
        } else if (SUB_PROCESS_NAME_CHANNEL.equals(CommonUtil.getCurProcessName(app, Process.myPid()))) {
        } else if (SUB_PROCESS_NAME_PUSHSERVICE.equals(CommonUtil.getCurProcessName(app, Process.myPid()))) {
        }
    }
    /**
     * Runs setup as a background task: logs the version, registers the application context with
     * EventBus, sets dialog screen parameters and starts LinphoneService when a previous login was
     * recorded.
     */
    public void syncInit() {
        ThreadUtils.executeBySingle(new ThreadUtils.Task<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                try {
                    initLogger();
                    // The isRegistered check keeps repeat calls from registering the same
                    // subscriber twice, which EventBus rejects.
                    if (!EventBus.getDefault().isRegistered(SimboxApp.getInstance().getApplicationContext())) {
                        EventBus.getDefault().register(SimboxApp.getInstance().getApplicationContext());
                    }
                    DialogUtil.setScreenParams(SimboxApp.getInstance().getApplicationContext());
                    // login_success defaults to false, so the service starts only after a stored
                    // successful login.
                    if (SharedPreferencesUtils.getBoolean(SimboxApp.getInstance(), "login_success", false)) {
                        SimboxApp.getInstance().startService(new Intent(Intent.ACTION_MAIN).setClass(SimboxApp.getInstance().getApplicationContext(), LinphoneService.class));
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            public void onSuccess(@Nullable Boolean result) {
                Timber.d("后台初始化完成");
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(Throwable t) {
                Timber.d("后台初始化失败");
            }
        });
    }

    private void initLogger() {
        Timber.log("SimboxApp", "initLogger", "getVersion = " + getVersion() + ",processId:" + Process.myPid());
    }

    /**
     * Reads versionName from the package manager; any Exception during the lookup yields the fixed
     * fallback text instead.
     */
    public String getVersion() {
        try {
            PackageInfo packInfo = SimboxApp.getInstance().getPackageManager().getPackageInfo(SimboxApp.getInstance().getPackageName(), 0);
            String version = packInfo.versionName;
            return "vertion name " + version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "no version name ";
    }

    /**
     * One UKSDKListener instance receives the access, network and autoRun callbacks; the sbConfig
     * value comes from the current Constants.environment.
     */
    private void initUKSDK(Application application) {
        UKSDKListener eventListener = new UKSDKListener();
        Options options = new Options
                .Builder()
                .accessListener(eventListener)
                .networkListener(eventListener)
                .autoRunListener(eventListener)
                .sbConfig(Constants.environment.getSBConfig())
                .build();
        UKSDKManager.INSTANCE.init(application, options);

        CustomServiceOptions customServiceOption =
                new CustomServiceOptions();
        customServiceOption.setAppKey("YOUR_KEFU_APP_KEY");
        customServiceOption.setTenantId("YOUR_KEFU_TENANT_ID");
        customServiceOption.setApp_login_prefix("simbox_");
        customServiceOption.setService_number("YOUR_KEFU_SERVICE_NUMBER");
        customServiceOption.setEvaluate_tip_eval(application.getString(R.string.tip_eval_desc));
        customServiceOption.setChat_user_avater(R.mipmap.avatar);
        customServiceOption.setEvaluate_tip_icon(R.mipmap.ic_launcher);
        // Passed this rather than the application parameter; both are the same object when called
        // from onCreate.
        UKSDKManager.INSTANCE.initCustomServiceOption(this, customServiceOption);

        // With a stored login, the saved sip name and password, empty when absent, are handed to
        // the access manager before initConfig calls initLogin to start access.
        if(SharedPreferencesUtils.getBoolean(this, "login_success",false)){
            String sip_name = SharedPreferencesUtils.getString(UKSDKManager.app, "login_sip_name", "");
            String sip_password = SharedPreferencesUtils.getString(UKSDKManager.app, "login_sip_password", "");
            UKSDKManager.INSTANCE.getAccessManager().setAccount(sip_name,sip_password);
        }
    }

    /**
     * Returns null until onCreate has run.
     */
    public static SimboxApp getInstance() {
        return app;
    }

    /**
     * Counts starts minus stops to tell when the whole app leaves the foreground.
     */
    private class SwitchBackgroundCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Log.e("onActivityCreated:", activity.getLocalClassName());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Example: A started (1), B started (2), A stopped (1), B stopped (0) marks the app as
            // in the background. A pause and resume without a stop leaves the count as it is.
            appCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.e("onActivityResumed:", activity.getLocalClassName() + "isRunInBackground = " + isRunInBackground);
            // Only the first resume after the count reached 0 acts; the flag is cleared before
            // launching, so later resumes do nothing.
            if (isRunInBackground) {
                // 应用从后台回到前台，需要做的操作
                isRunInBackground = false;
                launchCallActivity();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Decremented on every stop; reaching 0 means no activity of the app is started, which
            // marks the app as backgrounded.
            appCount--;
            Log.e("onActivityStopped:", activity.getLocalClassName() + "====" + appCount);
            if (appCount == 0) {
                isRunInBackground = true;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.e("onActivityDestroyed:", activity.getLocalClassName());

        }
    }
    /**
     * Starts access through the SDK access manager; called from initConfig during onCreate and
     * again on LinphoneServiceReady.
     */
    private void initLogin() {
        Timber.log("SimboxApp", "initLogin", "initLogin login success=" + SharedPreferencesUtils.getBoolean(getApplicationContext(), "login_success"));
        UKSDKManager.INSTANCE.getAccessManager().startAccess();
    }

    private void initDependencies() {
        // Initializes the LansatraExceptionHandler singleton with the application context.
        LansatraExceptionHandler crashHandler = LansatraExceptionHandler.getInstance();
        crashHandler.init(getApplicationContext());
    }

    private void initConfig() {
        // The gateway connection happens only when TerminalServer.openWebRTC is set; the address
        // comes from DeviceUtil and the port is fixed at 8018.
        if (TerminalServer.openWebRTC) {
            // 连接网关
            TerminalServer.getInstance().connect(DeviceUtil.getGateWay(getInstance()), 8018);
        }
        // From onCreate this is always false, so initLogin runs here; onEventMainThread later sets
        // the flag and calls initLogin itself.
        if (!linphoneServiceIsReady) {
            initLogin();
        }
    }

    /**
     * EventBus delivers LinphoneServiceReady here on the main thread once syncInit has registered
     * the subscriber; it marks the service ready and starts access again.
     */
    public void onEventMainThread(LinphoneServiceReady event) {
        linphoneServiceIsReady = true;
        Timber.d("onEventMainThread LinphoneServiceReady receive message ,linphoneServiceIsReady = " + linphoneServiceIsReady);
        initLogin();
    }

    /**
     * Guards run in order: the manager must exist before getLc is read, a call must be in
     * progress, and no CallActivity may already be alive.
     */
    private void launchCallActivity() {
        if (!LinphoneManager.isInstanciated()) return;
        if (LinphoneManager.getLc() == null || !LinphoneManager.getLc().isIncall()) {
            return;
        }
        if (Constants.isCallActivityAlive) {
            return;
        }
        // The last dial number and IMSI come from preferences, defaulting to empty strings when
        // none were saved.
        String dialnum = SharedPreferencesUtils.getString(this, "CURRENT_DIAL_NUM", "");
        String dialimsi = SharedPreferencesUtils.getString(this, "CURRENT_DIAL_IMSI", "");

        Intent intent = new Intent(getInstance(), CallActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the Application,
        // not from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The dial type passed here is always the incoming type.
        intent.putExtra("CURRENT_DIAL_TYPE", CallActivity.Type.INSTANCE.getINCOMING());
        intent.putExtra("CURRENT_DIAL_IMSI", dialimsi);
        intent.putExtra("CURRENT_DIAL_NUM", dialnum);
        // isCallEnd is reset to false before the call screen opens.
        SharedPreferencesUtils.putBoolean(this, "isCallEnd", false);
        app.startActivity(intent);
    }

    /**
     * Builds the shared LogUtils config through chained setters, then logs the config's toString()
     * via LogUtils.d.
     */
    public void initLog() {
        LogUtils.d(LogUtils.getConfig()
                .setLogSwitch(false)// 设置 log 总开关，包括输出到控制台和文件，默认开
                .setConsoleSwitch(false)// 设置是否输出到控制台开关，默认开
                .setGlobalTag(null)// 设置 log 全局标签，默认为空
                // 当全局标签不为空时，我们输出的 log 全部为该 tag，
                // 为空时，如果传入的 tag 为空那就显示类名，否则显示 tag
                .setLogHeadSwitch(true)// 设置 log 头信息开关，默认为开
                .setLog2FileSwitch(false)// 打印 log 时是否存到文件的开关，默认关
                .setDir("")// 当自定义路径为空时，写入应用的/cache/log/目录中
                .setFilePrefix("")// 当文件前缀为空时，默认为"util"，即写入文件为"util-yyyy-MM-dd$fileExtension"
                .setBorderSwitch(true)// 输出日志是否带边框开关，默认开
                .setSingleTagSwitch(true)// 一条日志仅输出一条，默认开，为美化 AS 3.1 的 Logcat
                .setConsoleFilter(LogUtils.V)// log 的控制台过滤器，和 logcat 过滤器同理，默认 Verbose
                .setFileFilter(LogUtils.V)// log 文件过滤器，和 logcat 过滤器同理，默认 Verbose
                .setStackDeep(1)// log 栈深度，默认为 1
                .setStackOffset(0)// 设置栈偏移，比如二次封装的话就需要设置，默认为 0
                .setSaveDays(3)// 设置日志可保留天数，默认为 -1 表示无限时长
                // 新增 ArrayList 格式化器，默认已支持 Array, Throwable, Bundle, Intent 的格式化输出
                .addFormatter(new LogUtils.IFormatter<ArrayList>() {
                    @Override
                    public String format(ArrayList list) {
                        return "LogUtils Formatter ArrayList { " + list.toString() + " }";
                    }
                })
                .toString());
    }
}
