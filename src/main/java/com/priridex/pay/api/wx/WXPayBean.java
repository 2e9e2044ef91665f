package com.priridex.pay.api.wx;

/**
 * The fields of a WeChat pay request, as the payment credential gives them.
 */
public class WXPayBean {
    /**
     * RxWxPay.requestPay copies these one by one into a PayReq.
     */
    public String appid;
    public String partnerid;
    public String prepayid;
    public String packageValue;
    public String noncestr;
    public String timestamp;
    public String sign;
    public String extData;
}
