/*
 * Adapts an RxJava Disposable to UCSubscription so a running request can be stopped; cancel
 * tolerates a null disposable and repeated calls.
 */
package com.ixvonia.sdk.common.callback;

import io.reactivex.disposables.Disposable;

public class UCSubscriptionImpl implements UCSubscription {
    private final Disposable disposable;

    public UCSubscriptionImpl(Disposable disposable) {
        this.disposable = disposable;
    }

    @Override
    public void cancel() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
