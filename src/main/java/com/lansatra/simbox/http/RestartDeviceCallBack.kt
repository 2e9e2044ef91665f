/*
 * Runs the base ApiCallBack handling for a restart result, then passes the same result to the
 * optional wrapped callback.
 */
package com.lansatra.simbox.http

class RestartDeviceCallBack(val callback: ApiCallBack<Any>?) : ApiCallBack<Any>() {
    override fun onSuccess(t: Result<Any>?) {
        super.onSuccess(t)
        callback?.onSuccess(t);
    }

    override fun onError(t: Result<Any>?) {
        super.onError(t)
        callback?.onError(t);
    }
}
