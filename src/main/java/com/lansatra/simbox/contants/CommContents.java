/*
 * Weex page bundle locations inside the app assets, written as file URLs, plus one intent category
 * string. WE_PATH_LOGIN points at the same login bundle as WE_URL_LOGIN, but relative to the
 * assets folder and without a scheme, so moving that bundle means editing both values. Every value
 * is a compile-time constant that is copied into callers, so a change needs a rebuild of every
 * reader.
 */
package com.lansatra.simbox.contants;

public class CommContents {
    /**
     * URL管理
     */
    public final static String WE_URL_LOGIN = "file://assets/dist/login/pages/login.js"; // 登录页面
    public final static String WE_URL_CALL_COMMING = "file://assets/dist/dialing/pages/callComing.js"; // 来电页面
    public final static String WE_URL_DIALING = "file://assets/dist/dialing/pages/dialingHistory.js"; // 通话记录
    public final static String WE_URL_MMS = "file://assets/dist/mms/pages/mmsHistory.js"; // 短信记录
    public final static String WE_URL_CONTACTS = "file://assets/dist/contacts/pages/contacts.js";  // 联系人
    public final static String WE_URL_CREATE_MESSAGE = "file://assets/dist/mms/pages/createMmsPage.js"; // 新建短信
    public final static String WE_URL_ADD_CONTACT = "file://assets/dist/contacts/pages/addContact.js"; // 新增联系人
    public final static String WE_URL_INDIVIDUAL = "file://assets/dist/individual/pages/personal.js"; // 个人中心
    public final static String WE_URL_BINDBOX = "file://assets/dist/individual/pages/bindBox.js"; // 绑定
    public final static String WE_URL_DIALING_PAGE = "file://assets/dist/dialing/pages/dialingPage.js"; // 拨号盘
    public final static String WE_URL_DEBUG_SETTINGS = "file://assets/dist/individual/pages/debugSettings.js"; // 调试设置
    public final static String WE_URL_MENU_LEFT = "file://assets/dist/individual/pages/leftSide.js"; // 左侧
    /**
     * Holds an intent category name, not a page URL like the entries above.
     */
    public final static String WEEX = "com.taobao.android.intent.category.WEEX"; // 启动weex

    /**
     * 资源路径
     */
    public final static String WE_PATH_LOGIN = "dist/login/pages/login.js"; // 登录页面
}
