/*
 * Turns the raw Retrofit outcome of the activation request into the app's ApiCallBack protocol.
 * Transport and parse failures become a Result carrying a localized network-error description and
 * a code, each also reported through ExceptionUpload. The code is the HTTP status for an
 * HttpException, "-2" for JSON or parse exceptions, and "-1" for anything else, including a null
 * throwable. A delivered response counts as success only when the body's code is "200".
 */
package com.lansatra.simbox.http

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.util.Timber
import com.google.gson.JsonParseException
import org.json.JSONException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.text.ParseException

class ActivationCallback(private val callback: ApiCallBack<Any>?) : Callback<TsResult<Any>> {
    override fun onFailure(call: Call<TsResult<Any>>?, t: Throwable?) {
        Timber.d("LocalResponse  onFailure= ${t?.message}  url:${call?.request()?.url()}")
        // Every failure branch shares this description; only resultCode differs between them.
        val result = Result<Any>()
        result.resultDesc = SimboxApp.getInstance().getString(R.string.network_exception)
        when (t) {
            is HttpException -> {
                ExceptionUpload.getSipExceptionUpload("${t.code()}",t.message(),null,"${call?.request()?.url()}")
                result.resultCode = "${t.code()}"
                Timber.d( "LocalResponse  onFailure= ${t.message}  url:${call?.request()?.url()}   code:${t.code()}")
            }
            is JsonParseException, is JSONException, is ParseException -> {
                Timber.d( "LocalResponse  onFailure= ${t.message}  url:${call?.request()?.url()}   解析错误")
                result.resultCode = "-2"
                ExceptionUpload.getSipExceptionUpload("-2",t.message,null,"${call?.request()?.url()}")
            }
            else -> {
                Timber.d( "LocalResponse  onFailure= ${t?.message}  url:${call?.request()?.url()}   未知错误")
                result.resultCode = "-1"
                ExceptionUpload.getSipExceptionUpload("-1",t?.message,null,"${call?.request()?.url()}")
            }
        }
        callback?.onError(result)
    }

    override fun onResponse(call: Call<TsResult<Any>>?, response: Response<TsResult<Any>>?) {
        Timber.d("LocalResponse  url:${call?.request()?.url()} code:${response?.code()} result= ${response?.body()}")
        val res = response?.body()
        // A missing body leaves res null, so it fails this test and reaches onError with a null
        // code and message.
        if (res?.code == "200") {
            // A fresh empty Result is passed, so the response body's data never reaches the
            // caller.
            callback?.onSuccess(Result())
        } else {
            val result = Result<Any>()
            result.resultDesc = res?.message
            result.resultCode = res?.code
            callback?.onError(result)
        }
    }
}
