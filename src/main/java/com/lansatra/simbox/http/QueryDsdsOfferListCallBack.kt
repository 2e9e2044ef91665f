/*
 * Wraps an optional ApiCallBack for the DSDS offer list query. The base ApiCallBack handling runs
 * first, then the same paged result goes unchanged to the caller's callback, if there is one.
 */
package com.lansatra.simbox.http

import com.lansatra.simbox.business.subscription.bean.response.GoodsVo
import com.lansatra.simbox.business.subscription.bean.response.PageData

/**
 * 查询DSDS套餐列表回调，结果转交给调用方
 */
class QueryDsdsOfferListCallBack
    (private val callback: ApiCallBack<PageData<GoodsVo>>?)
    : ApiCallBack<PageData<GoodsVo>>() {

    override fun onSuccess(result: Result<PageData<GoodsVo>>?) {
        super.onSuccess(result)
        callback?.onSuccess(result)
    }

    override fun onError(error: Result<PageData<GoodsVo>>?) {
        super.onError(error)
        callback?.onError(error)
    }

}
