/*
 * Passes exchange-rate results, typed as Double, unchanged to the wrapped callback on success and
 * on error.
 */
package com.lansatra.simbox.http

class ExchangeRateCallback(private val callback: ApiCallBack<Double>?) :ApiCallBack<Double>() {
    override fun onSuccess(result: Result<Double>?) {
        super.onSuccess(result)
        callback?.onSuccess(result)
    }

    override fun onError(error: Result<Double>?) {
        super.onError(error)
        callback?.onError(error)
    }
}
