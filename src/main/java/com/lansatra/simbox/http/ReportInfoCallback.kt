/*
 * A Retrofit callback that only logs each response under the Logout tag. It does not read the
 * body, and it ignores failures.
 */
package com.lansatra.simbox.http

import android.util.Log

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReportInfoCallback : Callback<Any?> {
    override fun onResponse(call: Call<Any?>?, response: Response<Any?>?) {
        Log.d("Logout", "response:" + response)
    }

    override fun onFailure(call: Call<Any?>?, t: Throwable?) {}
}
