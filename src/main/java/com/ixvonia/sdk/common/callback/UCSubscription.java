package com.ixvonia.sdk.common.callback;

/**
 *  using to cancel Disposable single flow
 */

public interface UCSubscription {
    /**
     * Stops the single flow this handle was created for.
     */
    void cancel();
}
