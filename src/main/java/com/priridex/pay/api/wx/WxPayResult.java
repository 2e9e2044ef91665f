/*
 * Mutable holder for a single integer result code from a Wx payment.
 */
package com.priridex.pay.api.wx;

public class WxPayResult {
     int errCode;

    public WxPayResult(int errCode) {
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }
}
