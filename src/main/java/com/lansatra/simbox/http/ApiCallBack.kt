/*
 * Turns each Retrofit outcome into one of three hooks. onResponse takes the parsed Result, or
 * builds one whose code is the HTTP status when there is no body. onFailure builds a Result with a
 * code picked by the error type, reports it through ExceptionUpload, and then goes to onError.
 * Both stamp the request URL on the Result before dispatch, and onReLogin relies on that.
 */
package com.lansatra.simbox.http

import com.google.gson.JsonParseException
import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.util.Timber
import okio.Buffer
import org.json.JSONException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.text.ParseException

/**
 * Base callback of the BSS calls: "00000000" goes to onSuccess, an expired token ("00000008") to
 * onReLogin, any other answer or a failure to onError.
 */
open class ApiCallBack<T> : Callback<Result<T>> {

    override fun onResponse(call: Call<Result<T>>?, response: Response<Result<T>>?) {
        Timber.d("LocalResponse  url:${call?.request()?.url()} code:${response?.code()} result= ${response?.body()}")
        // For example, HTTP 404 with no parsed body gives resultCode "404" and the network-error
        // text, then falls through to onError. A null response gives the code "null".
        val result = response?.body() ?: Result<T>().apply {
            resultCode = "${response?.code()}"
            resultDesc = SimboxApp.getInstance().getString(R.string.network_exception)
        }
        result.url = "${call?.request()?.url()}"
        when (result.resultCode) {
            "00000000" -> onSuccess(result)
            "00000008" -> onReLogin(result)
            else -> onError(result)
        }
    }

    override fun onFailure(call: Call<Result<T>>?, t: Throwable?) {
        Timber.d("LocalResponse  onFailure= ${t?.message}  url:${call?.request()?.url()}")
        val result = Result<T>()
        result.resultDesc = SimboxApp.getInstance().getString(R.string.network_exception)
        result.url = "${call?.request()?.url()}"
        // The request body is written into an okio Buffer so the report shows what was sent. If
        // writing fails, params becomes null.
        result.params = try {
            Buffer().also { call?.request()?.body()?.writeTo(it) }.readUtf8()
        } catch (e: Exception) {
            null
        }
        // An HttpException carries its HTTP status. Parse errors from Gson, org.json or java.text
        // map to "-2". Anything else, such as a timeout, maps to "-1".
        result.resultCode = when (t) {
            is HttpException -> "${t.code()}"
            is JsonParseException, is JSONException, is ParseException -> "-2"
            else -> "-1"
        }
        ExceptionUpload.bssExceptionUpload(result.resultCode, t?.message, result.params, result.url)
        onError(result)
    }

    /**
     * Empty by default; subclasses override only the hooks they need.
     */
    open fun onSuccess(result: Result<T>?) {
    }

    open fun onError(error: Result<T>?) {
        Timber.d("LocalResponse  onError= $error")
    }

    /**
     * The request is recorded for HttpUtil.reRequest, then a new token is fetched.
     */
    open fun onReLogin(result: Result<T>?) {
        // The URL is recorded before the token request starts, using the url set on the Result in
        // onResponse.
        HttpUtil.addErrorRequest(result?.url)
        HttpUtil.getNewTokenWhitParams()
    }
}
