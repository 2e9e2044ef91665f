/*
 * init must run with the Application before getInstance returns anything but null. On
 * subscription, requestPay registers the bean's app id, copies the bean into a PayReq, sends it
 * and parks the emitter in pending. onResp, called with WeChat's result code, takes that emitter,
 * clears it, and either emits a WxPayResult and completes or fails. A second subscription before
 * onResp replaces the first emitter in pending.
 */
package com.priridex.pay.api;

import android.app.Application;

import com.priridex.pay.api.wx.WXPayBean;
import com.priridex.pay.api.wx.WxPayResult;
import com.priridex.pay.api.wx.WxResultUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

/**
 * Pays through the WeChat app. The payment ends when WeChat answers it (onResp); without the
 * WeChat app it fails at once.
 */
public class RxWxPay {
    private static RxWxPay instance;
    private final IWXAPI api;
    private WXPayBean payBean;
    private ObservableEmitter<WxPayResult> pending;

    private RxWxPay(Application application) {
        api = WXAPIFactory.createWXAPI(application, null);
    }

    public static void init(Application application) {
        instance = new RxWxPay(application);
    }

    public static RxWxPay getInstance() {
        return instance;
    }

    public RxWxPay withWxPayBean(WXPayBean payBean) {
        this.payBean = payBean;
        return this;
    }

    public Observable<WxPayResult> requestPay() {
        return Observable.create(emitter -> {
            if (!api.isWXAppInstalled()) {
                // Fails with WxResultUtil's text for code -7 and never touches pending.
                fail(emitter, -7);
                return;
            }
            api.registerApp(payBean.appid);
            PayReq req = new PayReq();
            req.appId = payBean.appid;
            req.partnerId = payBean.partnerid;
            req.prepayId = payBean.prepayid;
            req.packageValue = payBean.packageValue;
            req.nonceStr = payBean.noncestr;
            req.timeStamp = payBean.timestamp;
            req.sign = payBean.sign;
            req.extData = payBean.extData;
            // Set before sendReq so that onResp finds the emitter whenever the answer arrives.
            pending = emitter;
            if (!api.sendReq(req)) {
                // A refused send clears pending again, so a stray later answer is ignored.
                pending = null;
                fail(emitter, -1);
            }
        });
    }

    /**
     * WeChat's answer (BaseResp.errCode) to the payment in progress.
     */
    public void onResp(int errCode) {
        ObservableEmitter<WxPayResult> emitter = pending;
        // Taking and clearing pending first makes a repeated or unrequested answer a no-op.
        pending = null;
        if (emitter == null) {
            return;
        }
        if (WxResultUtil.isSucceed(errCode)) {
            emitter.onNext(new WxPayResult(errCode));
            emitter.onComplete();
        } else {
            fail(emitter, errCode);
        }
    }

    private static void fail(ObservableEmitter<WxPayResult> emitter, int errCode) {
        emitter.onError(new Exception(WxResultUtil.getErrInfo(errCode)));
    }
}
