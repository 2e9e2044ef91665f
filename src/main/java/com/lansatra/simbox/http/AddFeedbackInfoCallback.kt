/*
 * Passes feedback-submission success and error results unchanged to the wrapped callback, which
 * may be null.
 */
package com.lansatra.simbox.http

class AddFeedbackInfoCallback(private val callback: ApiCallBack<Any>?) : ApiCallBack<Any>() {
    override fun onSuccess(result: Result<Any>?) {
        super.onSuccess(result)
        callback?.onSuccess(result)
    }

    override fun onError(error: Result<Any>?) {
        super.onError(error)
        callback?.onError(error)
    }
}
