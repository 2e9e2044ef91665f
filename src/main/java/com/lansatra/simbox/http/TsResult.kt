/*
 * A generic response envelope holding a code, a message and a payload, each null until set.
 */
package com.lansatra.simbox.http

class TsResult<T> {
    var code: String? = null
    var message: String? = null
    var data : T? = null
    override fun toString(): String {
        return "TsResult(code=$code, message=$message, data=$data)"
    }


}
