/*
 * Checks a BSSResult as an RxJava mapping step: a result whose code matches the BSS success code,
 * ignoring case, passes through unchanged, and any other code becomes a thrown error.
 */
package com.ixvonia.sdk.common.func

import android.text.TextUtils

import com.ixvonia.sdk.common.base.BSSResult
import com.ixvonia.sdk.common.base.BaseClient
import com.ixvonia.sdk.common.http.exception.RxNetException
import com.ixvonia.sdk.common.http.exception.ServerException

import io.reactivex.functions.Function

/**
 * 相当于拦截器，统一过滤接口异常
 * @see FilterTSResultFunc.kt
 */
class FilterBSSResultFunc<T>: Function<BSSResult<T>, BSSResult<T>> {
    override fun apply(t: BSSResult<T>): BSSResult<T> {
        if (TextUtils.isEmpty(t.resultCode)) {
            // An empty or null code is reported as parse error 1001, before the success check.
            throw RxNetException(RuntimeException("PARSE_ERRORresult code is null"),1001.toString())
        }
        if (!t.resultCode.equals(BaseClient.ResponseCode.BSSSUCCESS,true)){
            throw ServerException(t.resultCode,t.resultDesc)
        }
        return t
    }
}
