/*
 * Maps Paypal result codes to a success flag and a short message; only 0 counts as success.
 */
package com.priridex.pay.api.utils;

public class PaypalResultUtil {

    public static boolean isSucceed(int errCode) {
        return errCode == 0;
    }

    /**
     * Codes other than 0 and -1 return an empty string.
     */
    public static String getErrInfo(int errCode) {
        String errInfo = "";
        switch (errCode) {
            case -1:
                errInfo = "pay error";
                break;
            case 0:
                errInfo = "pay success";
                break;
        }
        return errInfo;
    }
}
