/*
 * Forwards DSDS order results to the wrapped callback and also maps transport failures onto its
 * error path.
 */
package com.lansatra.simbox.http

import com.lansatra.simbox.business.subscription.bean.response.OrderVo
import retrofit2.Call

class CreateDsdsOrderCallback(private val callback: ApiCallBack<OrderVo>?) : ApiCallBack<OrderVo>() {
    override fun onSuccess(result: Result<OrderVo>?) {
        super.onSuccess(result)
        callback?.onSuccess(result)
    }

    override fun onError(error: Result<OrderVo>?) {
        super.onError(error)
        callback?.onError(error)
    }

    override fun onFailure(call: Call<Result<OrderVo>>?, t: Throwable?) {
        super.onFailure(call, t)
        // No Result is built here, so callers must accept a null error.
        callback?.onError(null)
    }
}
