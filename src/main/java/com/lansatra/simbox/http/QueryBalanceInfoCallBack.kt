/*
 * Wraps an optional ApiCallBack for balance queries. The base ApiCallBack handling runs first,
 * then the same result goes unchanged to the caller's callback, if there is one.
 */
package com.lansatra.simbox.http

import com.lansatra.simbox.business.payment.bean.response.BalanceInfo

/**
 * 查询余额信息回调，结果转交给调用方
 */
class QueryBalanceInfoCallBack(private val callback: ApiCallBack<BalanceInfo>?) : ApiCallBack<BalanceInfo>() {

    override fun onSuccess(result: Result<BalanceInfo>?) {
        super.onSuccess(result)
        callback?.onSuccess(result)
    }

    override fun onError(error: Result<BalanceInfo>?) {
        super.onError(error)
        callback?.onError(error)
    }

}
