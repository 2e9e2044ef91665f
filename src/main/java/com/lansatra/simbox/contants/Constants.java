/*
 * Holds app-wide settings: timeouts, request and notification codes, state flags and server URLs.
 * Most fields are compile-time constants, but several are plain mutable statics that act as shared
 * process state any code can reassign. Class initialization runs in textual order: environment is
 * built first, the two serverOr initializers run next, and the static block last fills
 * UKELINK_UPDATE_URL through getUpdateUrl, which reads environment.
 */
package com.lansatra.simbox.contants;

import com.linphone.tools.Environment;

public class Constants {
    /**
     * Mutable flag with an initial value of true, so runtime code may switch it.
     */
    public static boolean IS_SUPPORT_FCM = true;
    public static final String APP_VERSION = "LansaTra Call ";

    /**
     * 10 × 60 × 1000 = 600,000, ten minutes if read as milliseconds; the int product fits before
     * widening to long.
     */
    public static final long DEVICE_UPDATE_TIMEOUT = 10 * 60 * 1000;

    /**
     * 60 × 60 × 1000 = 3,600,000, one hour in milliseconds; DAY_TIME below works out as 3 × 24 ×
     * 3,600,000 = 259,200,000.
     */
    public static final long LINPHONE_BEAT_OVER_TIME = 60 * 60 * 1000L;

    //三天（毫秒）
    public static final long DAY_TIME = 259200000L;

    public static final String FORCEREG = "forceReg";
    public static final String DEVSN = "devsn";

    public static final String CHINATELECOM = "46003";

    /**
     * None of 1001–1003 equals any RequestCode value (100–204), so codes from both classes can be
     * told apart.
     */
    public static final int ACTIVITY_RESULT_ACTION_PICK = 1001;
    public static final int ACTIVITY_RESULT_CAMERA_PICK = 1002;
    public static final int ACTIVITY_RESULT_IMAGE_CROP = 1003;

    /**
     * 3001 and 3002 lie outside the 1001–1003 range above.
     */
    public static final int NOTIFICATION_MISS_CALL = 3001;
    public static final int NOTIFICATION_UNREAD_MESSAGE = 3002;

    /**
     * Four consecutive values from 0 to 3, with NONE as zero.
     */
    public static final int NOTIFY_SIM_SLOT_NONE = 0;
    public static final int NOTIFY_SIM_SLOT_CHANGE = 1;
    public static final int NOTIFY_SIM_SLOT_EXIST = 2;
    public static final int NOTIFY_SIM_SLOT_OUT = 3;

    public static final String appEnv = "";
    /**
     * getUpdateUrl reads this field, so it must stay declared above the static block; declared
     * below it, the block would see null and throw NullPointerException.
     */
    public static Environment environment = new Environment(appEnv);
    private static final String UKELINK_APIPAY_URL_TEST = "https://alipaytest.company-test.example";
    private static final String UKELINK_APIPAY_URL_OFFICIAL = "https://alipay.company.example";
    /**
     * The test addresses are private, so each public URL is the official one, or the stand-in
     * server when simbox.server is set.
     */
    public static final String UKELINK_APIPAY_URL = Environment.Companion.serverOr(UKELINK_APIPAY_URL_OFFICIAL);
    private static final String UKELINK_WEIXIN_URL_TEST = "https://weixintest.company-test.example";
    private static final String UKELINK_WEIXIN_URL_OFFICIAL = "https://weixin.company.example";
    /**
     * Not a compile-time constant, so callers read the value computed once at class load rather
     * than an inlined literal.
     */
    public static final String UKELINK_WEIXIN_URL = Environment.Companion.serverOr(UKELINK_WEIXIN_URL_OFFICIAL);
    private static final String UKELINK_PAYPAL_URL_TEST = "http://10.1.60.240:18082";
    private static final String UKELINK_PAYPAL_URL_OFFICIAL = "https://paypal.company.example";
    /**
     * Takes the official value directly, with no serverOr call, so it stays a compile-time
     * constant inlined into callers; the union URL below does the same.
     */
    public static final String UKELINK_PAYPAL_URL = UKELINK_PAYPAL_URL_OFFICIAL;
    private static final String UKELINK_UNION_URL_TEST = "http://10.1.60.240:18084";
    private static final String UKELINK_UNION_URL_OFFICIAL = "https://union.company.example";
    public static final String UKELINK_UNION_URL = UKELINK_UNION_URL_OFFICIAL;

    public static final String UKELINK_UPDATE_URL_TEST = "http://203.0.113.10:10118";
    public static final String UKELINK_UPDATE_URL_SAAS3_TEST = "http://10.1.75.63:8090";
    public static final String UKELINK_UPDATE_URL_OFFICIAL = "http://app.company.example/upgrade";

    /**
     * Starts at -1, the same value as NETWORK_TYPE_UNKNOWN.
     */
    public static int CURRENT_NETWORK_STATE = -1;
    public static int DELAY_CONNECT = 1000*10;

    /**
     * These are not final, so they cannot serve as switch case labels, and any code may reassign
     * them.
     */
    public static int NETWORK_TYPE_UNKNOWN = -1;
    public static int NETWORK_TYPE_VIA_WWAN = 1;
    public static int NETWORK_TYPE_WLAN = 2;
    public static int NETWORK_TYPE_NOT_REACHABLE = 0;

    public static final int REMOTE_SEVER_PORT = 8018;

    //从电话中拨打
    public static final int FROM_PHONE = 0;
    //从信息中拨打
    public static final int FROM_MMS = 1;

    //默认的短信类型
    public static final String MMS_FLAG_DEFAULT = "default";
    //系统短信类型
    public static final String MMS_FLAG_SYSTEM = "system";

    //对应来电未拨号按钮状态
    public static final int BTN_CALL_SATE_UNCHECKED             = 0;
    /**
     * UNCHECKED and UNCHECKED_UP share 0, and UNCHECKED_DOWN shares 1 with CHECKED below, so a
     * switch cannot give those pairs separate cases.
     */
    public static final int BTN_CALL_SATE_UNCHECKED_UP          = 0;
    public static final int BTN_CALL_SATE_UNCHECKED_DOWN        = 1;

    //对应接听拨号按钮的状态
    public static final int BTN_CALL_SATE_CHECKED               = 1;
    /**
     * 2 and 3 differ from every other value in this set, and INIT below sits at -1.
     */
    public static final int BTN_CALL_SATE_CHECKED_UP            = 2;
    public static final int BTN_CALL_SATE_CHECKED_DOWN          = 3;

    //初始状态
    public static final int BTN_CALL_SATE_INIT                  = -1;


    //来电界面是否在前台
    public static boolean isCallActivityAlive = false;

    public static final String POLICY_URL_NAME_US = "us_policy.html";
    public static final String POLICY_URL_NAME_CN = "cn_policy.html";
    public static final String POLICY_URL_NAME_TW = "tw_policy.html";

    /**
     * Qualifying with the class name allows reading a constant declared further down; since
     * RELEASE_CONFIG_WEIXIN_APPID is a compile-time constant, its value is already set here. The
     * release ID is taken unconditionally, not through IS_RELEASE_VERSION.
     */
    public static final String CONFIG_WEIXIN_APPID = Constants.RELEASE_CONFIG_WEIXIN_APPID;
    public static final String RELEASE_CONFIG_WEIXIN_APPID = "YOUR_WEIXIN_APP_ID";
    public static final String DEBUG_CONFIG_WEIXIN_APPID = "YOUR_WEIXIN_APP_ID";

    /**
     * A class name held as a plain string, so renaming or moving that class does not update it.
     */
    public static final String PACKAGE_LINPHONE_SERVICE = "com.lansatra.simbox.linphone.LinphoneService";

    /**
     * Mutable, starting at false.
     */
    public static boolean IS_RELEASE_VERSION = false;

    //兼容停止sipservice
    public static boolean STOPSE_RVICE_HAND = false;

    //跳过本地号码订阅检测
    public static boolean skipLocalSubscriptionCheck = isSkipCheckLocalSubscription();
    /**
     * Blank final that the static block below assigns exactly once; the compiler rejects both a
     * second assignment and none.
     */
    public final static String UKELINK_UPDATE_URL;

    static {
        UKELINK_UPDATE_URL = getUpdateUrl();
    }

    // SAAS3 测试环境使用测试升级地址，其余使用正式地址
    private static String getUpdateUrl() {
        String url;
        // Any of the three SAAS3 environments selects the SAAS3 test address; every other app
        // environment takes the official address, and UKELINK_UPDATE_URL_TEST is never chosen
        // here.
        if (environment.getAppEnv().equals(Environment.Companion.getEnvironmentSAAS3TestLansatra())
                || environment.getAppEnv().equals(Environment.Companion.getEnvironmentSAAS3TestSimbox())
                || environment.getAppEnv().equals(Environment.Companion.getEnvironmentSAAS3Developer())) {
            url = UKELINK_UPDATE_URL_SAAS3_TEST;
        } else {
            url = UKELINK_UPDATE_URL_OFFICIAL;
        }

        // Both branches share this single serverOr call, so a new branch only needs to set url.
        return Environment.Companion.serverOr(url);
    }

    /**
     * Always returns false; skipLocalSubscriptionCheck receives that once at class load and stays
     * mutable, so later assignments, not this method, change it.
     */
    private static boolean isSkipCheckLocalSubscription() {
        return false;
    }

}
