/*
 * Holds only public static final String and int constants, with no methods. The numeric-looking
 * strings serve as event and command codes grouped by leading digits, while the others name stored
 * values, notification names and message keys. Each is a compile-time constant that the compiler
 * copies into every caller, so editing a value takes a rebuild of everything that reads it. Codes
 * match as whole strings under equals, so length, case and leading zeros all count.
 */
package com.lansatra.simbox.contants;

public class KeyCode {

    /**
     * These share the 1166 prefix with the BOX_CMD, web and server event codes below; all of them
     * are distinct, so a new 1166 code means checking every one in the class.
     */
    public static final String APP_CMD_MAKE_UPDATE = "11660022" ;
    public static final String APP_CMD_CHECK_UPDATE_STATUS = "11660023" ;
    public static final String CALL_BUISINESS_MMI_PROCESS = "11660025" ;
    public static final String CALLONE_NUMBER_BUISINESS_MMI_PROCESS = "11660026" ;

    /**
     * The four download notices take 27 to 30 in the last two digits, right after 26 above.
     */
    public static final String BOX_CMD_NOTIFY_DOWNLOAD_START = "11660027" ;
    public static final String BOX_CMD_NOTIFY_DOWNLOAD_PERCENT = "11660028" ;
    public static final String BOX_CMD_NOTIFY_DOWNLOAD_COMPLETED = "11660029" ;
    public static final String BOX_CMD_NOTIFY_DOWNLOAD_FAILURE = "11660030" ;

    /**
     * web端发起app的更新事件
     */
    public final static String APP_CMD_UPDATE_DIALING_HISTORY = "11660011" ;
    /**
     * Web update events run 11 to 15 in the last two digits, and SIMCARD_READYING continues at 16.
     */
    public final static String APP_CMD_UPDATE_MMS_HISTORY = "11660012" ;
    public final static String APP_CMD_UPDATE_SIM_INFO = "11660013" ;
    public final static String APP_CMD_UPDATE_SIM_STATUS_INFO = "11660014" ;
    public final static String APP_CMD_UPDATE_CARD_NAME = "11660015" ;
    public final static String SIMCARD_READYING = "11660016" ;

    /**
     * The box update notices take 19 to 21.
     */
    public final static String BOX_CMD_NOTIFY_UPDATE = "11660019";
    public final static String BOX_CMD_NOTIFY_UPDATE_BOX_SUCCESS = "11660020";
    public final static String BOX_CMD_NOTIFY_UPDATE_SYSTEM_SUCCESS = "11660021";

    /**
     * mifi服务器发起事件--开始
     */
    public final static String MIFI_CMD_MISSED_NOTIFY = "11660001";
    /**
     * The server events take 01 to 04, the low end of the 1166 range.
     */
    public final static String MIFI_CMD_ON_ANSWER = "11660002";
    public final static String BOX_NOTIFY_UPDATE_SIM_INFO = "11660003";
    public final static String BOX_NOTIFY_UPDATE_SIM_STATUS_INFO = "11660004";

    /**
     * mifi服务器发起事件--结束
     */

    //系统客戶
    public final static String SYSTEM_CUSTOMER_CONTACTKEY = "-012343210";
    public final static String SYSTEM_CUSTOMER_NUMBER = "LansaTra Call";
    public final static String SYSTEM_CUSTOMER_IMSI = "00000000";


    //来源于系统首页点击进入
    public final static String TEL_PHONE_INTENT = "TEL_PHONE_INTENT";

    /**
     * Declaration order differs from value order: after ALL 0 and LOAD 1, the net phases go ENV 2,
     * CS 3, PS 4, PDP 5.
     */
    public final static int PHASE_ALL = 0;
    public final static int PHASE_LOAD = 1;
    public final static int PHASE_SIM_NET_CS = 3;
    public final static int PHASE_SIM_NET_ENV = 2;
    public final static int PHASE_SIM_NET_PDP = 5;
    public final static int PHASE_SIM_NET_PS = 4;

    //更新当前IMSI的网络相关的几个状态；
    public final static String SIM_CFG_UPDATED = "15010002";
    public final static String SIM_NET_UPDATED = "15010001";
    /**
     * The 1466 codes are scattered too: 01, 03 to 09, 11, 13 and 31 appear here and near the end
     * of the class, so scan them all before adding one.
     */
    public final static String VOIP_BOX_SIP_ON = "14660005";
    public final static String VOIP_BOX_SIP_OFF = "14660006";
    //IMSI 插入卡槽
    public final static String INSERT_CARD = "15010007";
    //IMSI 拔出卡槽
    public final static String PULL_OUT_CARD = "15010008";
    public final static String USER_LOGIN_OTHER_DEVICE = "14660003";

    public final static String NOTIFY_APP_UPDATE_VERSION = "14660009";
    public final static String FORCE_BOX_UPDATE_VERSION = "14660011";
    public final static String MISS_CALL_BY_PHONE_NETWORK = "14660001";
    public final static String REGIST_STATE = "15010006";

    public final static String NEW_SIP_ADDRESS = "14660031";
    public final static String REFRESH_SIP_ADDRESS = "14660008";
    public final static String SIP_MESSAGE_PACKAGE_REMINDER = "14660013";
    /**
     * These six-character 1502 codes, 201 to 205 in their tail, differ in length from the
     * eight-character 15020001 below, so string equality never confuses them.
     */
    public final static String VOIP_SASS_UPLOAD_LOG = "150202";
    public final static String VOIP_SASS_UPLOAD_SETTINGS = "150203";
    public final static String VOIP_SASS_MODIFY_SETTINGS = "150204";
    public final static String VOIP_SASS_REBOOT_DEVICE = "150201";
    public final static String VOIP_SASS_UPDATE_VERSION = "150205";
    /**
     * Matched as a whole string, its seven characters never equal any eight-character 1466 code
     * here.
     */
    public final static String VOIP_SAAS_APP_UPDATE = "1466010";
    /**
     * Holds the same text as NUMPANEL_STATE further down, so either name matches the same key.
     */
    public final static String JS_GLOBAL_CHANGE_PANEL = "NUMPANEL_STATE";
    public final static String KEY_DEVICE_FIND_NEW_VERSION = "KEY_DEVICE_FIND_NEW_VERSION";
    public final static String  CURRENT_APP_VERSION= "CURRENT_APP_VERSION";

    //建立连接和断开连接
    public final static String DEVICE_JOIN="15010003";
    public final static String DEVICE_DISCONNECT="15010004";
    public final static String DEVICE_RECONNECT="15010005";

    public final static String VOIPMSG_CSS_SASS_OPERATES = "15020001";


    public final static String JS_GLOBAL_QRCODE = "qrcode";
    /**
     * 注册、忘记密码、重置密码、绑定设备的状态更新
     */
    public final static String REGISTER_UPDATE_STATUS = "10000000";
    /**
     * Register, forgot-password, reset-password and bind-device statuses run 10000000 to 10000003,
     * a prefix no other code here uses.
     */
    public final static String FORGETPWD_UPDATE_STATUS = "10000001";
    public final static String RESETPWD_UPDATE_STATUS = "10000002";
    public final static String BINDDEVICE_UPDATE_STATUS = "10000003";

    public final static String KEY_ENVIRONMENT = "KEY_ENVIRONMENT";

    //当前拨号号码
    public final static String KEY_CURRENT_DIAL_NUM = "CURRENT_DIAL_NUM";
    /**
     * The KEY_CURRENT_DIAL_* values drop the KEY_ prefix, so stored entries are named
     * CURRENT_DIAL_NUM and so on, while KEY_STORAGE_IMEI keeps it.
     */
    public final static String KEY_CURRENT_DIAL_IMSI = "CURRENT_DIAL_IMSI";
    public final static String KEY_CURRENT_DIAL_TOKEN = "CURRENT_DIAL_TOKEN";
    public final static String KEY_CURRENT_DIAL_TYPE = "CURRENT_DIAL_TYPE";
    public final static String KEY_CURRENT_DIAL_STATUS = "CURRENT_DIAL_STATUS";
    public final static String KEY_STORAGE_IMEI = "KEY_STORAGE_IMEI";


    //Linphone 拨号，使用的参数key值
    public final static String LOGINDATA = "loginData";
    public final static String KEY_SIP_TOKEN = "SipToken";

    public final static String VALUE_DO_CALL = "DIAL";
    public final static String VALUE_RECEIVE = "RECEIVE";

    //拨打号码
    public final static String EXT_PHONE_NUM = "phone_num";
    //拨打token
    public final static String EXT_PHONE_TOKEN = "phone_token";
    //拨打IMSI
    public final static String EXT_PHONE_IMSI = "phone_imsi";
    //设置linphone 对应的模式（拨打，还是接听）
    public final static String EXT_PHONE_DIRECT = "direct";


    /**
     * Same suffixes as the EXT_PHONE_* keys plus an X- prefix, so the two key sets never collide;
     * EXT_MSG_CMD_EXPIRETIME carries no prefix.
     */
    public final static String EXT_MSG_CMD = "X-phone_cmd";
    public final static String EXT_MSG_TOKEN = "X-phone_token";
    public final static String EXT_MSG_NUM = "X-phone_num";
    public final static String EXT_MSG_IMSI = "X-phone_imsi";
    public final static String EXT_MSG_CMD_EXPIRETIME = "expireTime";


    //PushNotification Name 消息通知
    public final static String K_NOTIFICATION_GETIMG = "kNotifi_GetImg";
    /**
     * Notification names mix kNotifi_ values with bare ones such as UPDATE_SIMINFO, updateGroup
     * and SET_USER_HEADER, and matching is exact, case included.
     */
    public final static String KEY_NETWORK_CHANGE = "kNotifi_NetWork";

    public final static String KEY_NOTIFI_CALL_MISS = "kNotifi_call_reload_miss";
    public final static String KEY_NOTIFI_CALL_RELOAD = "kNotifi_call_reload";
    public final static String KEY_NOTIFI_MSG_RECEIVE = "kNotifi_message_receive";
    public final static String KEY_NOTIFI_UPDATE_SIMINFO = "UPDATE_SIMINFO";
    public final static String KEY_NOTIFI_UPDATE_GROUP = "updateGroup";
    public final static String KEY_NOTIFI_ENDCALL = "kNotifi_EndCall";
    public final static String KEY_NOTIFI_CONNECT_CALL = "kNotifi_ConnectCall";
    public final static String KEY_NOTIFI_KNOTIFI_SETTING = "kNotifi_Setting";
    public final static String KEY_NOTIFI_MESSAGE_EDIT = "kNotifi_EditMsg";
    public final static String KEY_NOTIFI_UPDATE_HEADER = "SET_USER_HEADER";
    public final static String KEY_NOTIFI_SET_DONE_SIM = "setDoneDefaultSim";


    public final static String FIRST_UPDATE_SIMINFO = "FIRST_UPDATE_SIMINFO";

    //Preference
    public final static String KENV_DATA = "kenv_data";
    public final static String KENV_FS = "kenv_FS";
    //linphone  登录  成功 或 失败 消息通知
    public final static String KEY_LOGIN_SIPS = "login_sips";
    /**
     * The value differs from the constant's own name, so search by the value when tracing where it
     * is sent.
     */
    public final static String KEY_SIPSTATE_CHANGE = "LinphoneRegistrationUpdate";
    //linphone  key
    public final static String KEY_LOGIN_SUCCESS = "login_success";
    public final static String KEY_LOGIN_DISPLAY_NAME = "login_display_name";
    public final static String KEY_SIP_NAME = "login_sip_name";
    public final static String KEY_SIP_PASSWORD = "login_sip_password";
    public final static String KEY_LOGIN_DOMAIN = "login_domain";
    public final static String KEY_LOGIN_PORT = "login_port";
    public final static String KEY_LOGIN_TRANSPORT = "login_transport";
    public final static String UPDATE_CONTACT = "updateContact";
    public final static String KRY_FORCE_RELOGIN = "KRY_FORCE_RELOGIN";//强制Relogin

    //第一次点击
    public final static String FIRST_CLICK_PERMISSION_NOTIFICATION = "FIRST_CLICK_PERMISSION_NOTIFICATION";
    /**
     * Each first-click key's value repeats its constant name exactly, as do the two TIPS keys
     * below.
     */
    public final static String FIRST_CLICK_PERMISSION_LAUNCH_AUTO = "FIRST_CLICK_PERMISSION_LAUNCH_AUTO";
    public final static String FIRST_CLICK_PERMISSION_BATTERY_SAVE = "FIRST_CLICK_PERMISSION_BATTERY_SAVE";
    public final static String FIRST_CLICK_PERMISSION_BACKGROUND_SERVICE = "FIRST_CLICK_PERMISSION_BACKGROUND_SERVICE";
    public final static String FIRST_CLICK_PERMISSION_FLOAT = "FIRST_CLICK_PERMISSION_FLOAT";
    public final static String FIRST_CLICK_PERMISSION_SCREEN_LOCK = "FIRST_CLICK_PERMISSION_SCREEN_LOCK";
    public final static String FIRST_CLICK_PERSON_FRAGMENT = "FIRST_CLICK_PERSON_FRAGMENT";
    //点击启动自启动权限的图标
    public final static String TIPS_CLICK_PERMISSION_LAUNCH_AUTO_TIME = "TIPS_CLICK_PERMISSION_LAUNCH_AUTO_TIME";
    //点击启动自启动权限的小红点次数
    public final static String TIPS_CLICK_PERMISSION_LAUNCH_AUTO_NUMBER = "TIPS_CLICK_PERMISSION_LAUNCH_AUTO_NUMBER";
    public final static String NUMPANEL_STATE = "NUMPANEL_STATE";

    public final static String NEED_SHOW_CARD_EDIT_NOTIFY = "NEED_SHOW_CARD_EDIT_NOTIFY";
    public final static String NEED_SHOW_CARD_OULINE_NOTIFY = "NEED_SHOW_CARD_OULINE_NOTIFY";


    public final static String USER_NAME = "user_name";

    //未读信息
    public final static String UNREAD_MESSAGE = "UNREAD_MESSAGE";
    public final static String UNREAD_PHONE = "UNREAD_PHONE";
    /**
     * Holds the same text as Constants.MMS_FLAG_SYSTEM, so the two are equal under equals.
     */
    public final static String SYSTEM = "system";
    public final static String KRY_DISPLAY_LOGOUT = "key_display_logout";

    //强制重新登录
    public final static String FORCE_APP_RELOGIN = "14660004";

    //强制登出
    public final static String FORCE_APP_LOGOUT = "14660007";


    public final static String QUERY_SIMINFO = "querySimInfo";
    public final static String QUERY_DEVICE = "queryDevice";
    public final static String REQUEST_SIMS = "REQUEST_SIMS";

    //KEY
    @Deprecated
    public final static String DEBUG_ADDRESS_CONFIG = "debug_address_config";
    /**
     * Each DEBUG_CONFIG_* value is a distinct camelCase name; the deprecated key above still
     * compiles but draws a compiler deprecation warning wherever it is used.
     */
    public final static String DEBUG_CONFIG_BSSIP = "bssIP";
    public final static String DEBUG_CONFIG_CLIENTID = "clientId";
    public final static String DEBUG_CONFIG_CLIENTSECRET = "clientSecret";
    public final static String DEBUG_CONFIG_ENTERPRISECODE = "enterpriseCode";
    public final static String DEBUG_CONFIG_MVNOCODE = "mvnoCode";
    public final static String DEBUG_CONFIG_PORT = "port";
    public final static String DEBUG_CONFIG_REGISTERCOUNTRY = "registerCountry";
    public final static String DEBUG_CONFIG_SIPIP = "sipIP";
    public final static String DEBUG_CONFIG_VOIPIP = "voipIP";
    public final static String DEBUG_CONFIG_TEXT = "text";
    public final static String DEBUG_CONFIG_SIPIPS = "sipIPs";

    /**
     * Both defaults are Strings, so a caller needing a numeric port must parse DEF_LOGIN_PORT
     * itself.
     */
    public final static String DEF_LOGIN_DOMAIN = "203.0.113.10";
    public final static String DEF_LOGIN_PORT = "5670";

}
