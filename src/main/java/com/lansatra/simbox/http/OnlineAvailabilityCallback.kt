/*
 * Delegates both callback methods unchanged to the wrapped Retrofit callback, adding no handling
 * of its own.
 */
package com.lansatra.simbox.http

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnlineAvailabilityCallback(private val callback: Callback<Any>) : Callback<Any>{
    override fun onFailure(call: Call<Any>?, t: Throwable?) {
        callback.onFailure(call, t)
    }

    override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
        callback?.onResponse(call, response)
    }
}
