package com.tencent.mm.opensdk.modelpay;

/**
 * Stand-in for the WeChat open SDK's pay request (billing service; the served SDK's class files
 * do not verify on a JVM): the fields RxWxPay fills.
 */
public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
    public String extData;
}
