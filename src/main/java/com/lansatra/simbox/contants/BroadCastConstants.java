/*
 * Two broadcast action names; sender and receiver must use identical strings to match.
 */
package com.lansatra.simbox.contants;

public class BroadCastConstants {
    /**
     * 进入主页
     */
    public static final String BROADCAST_OPEN_HOME_PAGE = "broadcast_open_home_page";

    /**
     * 关闭当前Activity
     */
    public static final String BROADCAST_CLOSE_CURRENT_PAGE = "broadcast_close_current_page";
}
