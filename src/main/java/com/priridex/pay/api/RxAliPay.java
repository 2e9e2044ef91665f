/*
 * with() only stores the activity and order string. They are read when requestPay()'s Observable
 * is subscribed, so a later with() before subscribing changes the order that is paid.
 */
package com.priridex.pay.api;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Pays an Alipay order string; emits the result when paid, else fails with Alipay's memo.
 */
public class RxAliPay {
    private Activity activity;
    private String orderString;

    public RxAliPay with(Activity activity, String orderString) {
        this.activity = activity;
        this.orderString = orderString;
        return this;
    }

    public Observable<PayResult> requestPay() {
        // The blocking payV2 call runs on an io thread at each subscription.
        return Observable.fromCallable(() -> new PayResult(new PayTask(activity).payV2(orderString, true)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(payResult -> {
                    // Any status but "9000", null included, becomes an error carrying the memo.
                    if (!"9000".equals(payResult.getResultStatus())) {
                        throw new Exception(payResult.getMemo());
                    }
                    return payResult;
                });
    }
}
