/*
 * Holds one response envelope with a result code, stream number, description and optional typed
 * payload, all nullable.
 */
package com.ixvonia.sdk.common.base

class BSSResult<T> {
    var resultCode:String? = null
    var streamNo:String? = null
    var resultDesc:String? = null
    var data:T? = null

    override fun toString(): String {
        return "Result(resultCode=$resultCode, streamNo=$streamNo, resultDesc=$resultDesc, data=$data)"
    }


}
