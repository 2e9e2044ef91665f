/*
 * Turns Wx payment result codes into a success check, where only 0 succeeds, and a short English
 * message.
 */
package com.priridex.pay.api.wx;

public class WxResultUtil {

    public static boolean isSucceed(int errCode) {
        return errCode == 0;
    }

    /**
     * Five codes have a message; any other value, for example -3, returns the empty string the
     * method started with.
     */
    public static String getErrInfo(int errCode) {
        String errInfo = "";
        switch (errCode) {
            case 0:
                errInfo = "pay success";
                break;
            case -2:
                errInfo = "pay cancel";
                break;
            case -4:
                errInfo = "pay denied";
                break;
            case -7:
                errInfo = "wechat is not installed";
                break;
            case -1:
                errInfo = "pay error";
                break;
        }
        return errInfo;
    }
}
