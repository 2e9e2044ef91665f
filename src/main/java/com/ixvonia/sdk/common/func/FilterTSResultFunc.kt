/*
 * Applies to TSResult the same filter used for BSS results: the code must equal the TS success
 * code, ignoring case, or a ServerException carrying the code and message is thrown.
 */
package com.ixvonia.sdk.common.func

import android.text.TextUtils

import com.ixvonia.sdk.common.base.BaseClient
import com.ixvonia.sdk.common.base.TSResult
import com.ixvonia.sdk.common.http.exception.RxNetException
import com.ixvonia.sdk.common.http.exception.ServerException

import io.reactivex.functions.Function

/**
 * 相当于拦截器，统一过滤接口异常
 * @see FilterBSSResultFunc.kt
 */
class FilterTSResultFunc<T>: Function<TSResult<T>,TSResult<T>> {
    override fun apply(t: TSResult<T>): TSResult<T> {
        if (TextUtils.isEmpty(t.code)) {
            // An empty or null code counts as parse error 1001.
            throw RxNetException(RuntimeException("PARSE_ERRORresult code is null"),1001.toString())
        }
        if (!t.code.equals(BaseClient.ResponseCode.TSSUCCESS,true)){
            throw ServerException(t.code,t.message)
        }
        return t
    }
}
