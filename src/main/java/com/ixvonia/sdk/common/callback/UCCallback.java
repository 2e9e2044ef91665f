package com.ixvonia.sdk.common.callback;

/**
 * Callback for cosumer of this sdk
 * @param <T> entity of result
 */

public interface UCCallback<T> {
    /**
     * Callback success result
     * @param result entity of result
     */
    void onSuccess(T result);

    /**
     * Callback error message
     * @param errCode error code, can be null
     * @param e error throwable
     */
    void onError(String errCode, Throwable e);

    /**
     * Callback for this Execution completed.
     */
    void onCompleted();
}
