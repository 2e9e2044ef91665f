/*
 * Integer codes: permissions in the 100s, page launches in the 200s. All seven differ, so one
 * switch can tell every case apart.
 */
package com.lansatra.simbox.contants;

public class RequestCode {
    /**
     * 动态权限
     */
    public static final int PERMISSION_REQ_CALL_PHONE = 100;
    public static final int PERMISSION_REQ_RECORD_AUDIO = 101;

    /**
     * 页面跳转
     */
    public static final int START_SETTINGS_PAGE = 200;
    public static final int START_COUNTRY_CODE_PAGE = 201;
    public static final int START_MODIFY_PAGE = 202;
    public static final int START_FIRM_UPDATE_PAGE = 203;
    public static final int START_MESSAGE_CONTACT_PAGE = 204;
}
