/*
 * Forwards results to the wrapped callback and, on success, then starts activation for the same
 * order.
 */
package com.lansatra.simbox.http

class ActivePackageCallback(private val callback: ApiCallBack<Any>?, private val orderRelationId: String,
                            private val imei : String?) : ApiCallBack<Any>() {
    override fun onSuccess(result: Result<Any>?) {
        super.onSuccess(result)
        callback?.onSuccess(result)
        // A null imei is sent as the text "null".
        HttpUtil.activation(orderRelationId, "$imei",null)
    }

    override fun onError(error: Result<Any>?) {
        super.onError(error)
        callback?.onError(error)
    }
}
