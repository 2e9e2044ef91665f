package com.ixvonia.sdk.common.base

/**
 * Result envelope whose code, message and data all start null and stay null unless set.
 */
class TSResult<T> {
    var code:String? = null
    var message:String? = null
    var data:T? = null

    override fun toString(): String {
        return "TsResult(code=$code, message=$message, data=$data)"
    }
}
