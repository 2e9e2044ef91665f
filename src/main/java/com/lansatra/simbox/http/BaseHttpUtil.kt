/*
 * Builds a Retrofit Api on an OkHttp client whose interceptor rewrites each outgoing POST. Form
 * fields become a JSON object, with streamNo, partnerCode and langType appended, and the request
 * gets Cookie, Content-type and voipId headers taken from the current user info. GET requests are
 * only logged and then sent unchanged. The Api is built when the object is constructed, from the
 * shared companion BASE_URL. resetApi re-reads that URL and builds a new Api, so callers must
 * fetch it again through getApi.
 */
package com.lansatra.simbox.http

import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.contants.Constants
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.langType
import com.google.gson.GsonBuilder

import java.io.IOException
import java.net.URLDecoder
import java.nio.charset.Charset
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import okio.Buffer

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

open class BaseHttpUtil {

    /**
     * URLs passed to addErrorRequest, kept in insertion order with no duplicates and no null or
     * empty entries.
     */
    val errorRequest: MutableList<String> = mutableListOf()

    val streamNo: String
        get() {
            // Math.random() lies in [0,1), so the factor lies in [1,10) and rand is a six-digit
            // number from 100000 to 999999. For example, 0.5 gives 5.5 * 100000 = 550000.
            val rand = ((Math.random() * 9 + 1) * 100000).toInt()
            // Each read builds a new value: the six-character prefix, then the 14-digit UTC
            // timestamp, then six random digits, 26 characters in all.
            return MVNO_CODE + date + rand
        }

    //当前UTC时间，格式 yyyyMMddHHmmss
    private val date: String
    get() {
        // Using the GMT+00:00 zone makes the timestamp independent of the device's time zone.
        val isoDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"))
        // Calendar.MONTH is zero-based, hence the +1. Every field below 10 gets a leading zero so
        // each part keeps a fixed width: month index 2 gives "03" and hour 7 gives "07".
        return isoDate.get(Calendar.YEAR).toString() + (if (isoDate.get(Calendar.MONTH) + 1 < 10) "0" + (isoDate.get(Calendar.MONTH) + 1) else (isoDate.get(Calendar.MONTH) + 1)
                .toString()) + (if (isoDate.get(Calendar.DAY_OF_MONTH) < 10) "0" + isoDate.get(Calendar.DAY_OF_MONTH) else isoDate.get(
            Calendar.DAY_OF_MONTH).toString()) + (if (isoDate.get(Calendar.HOUR_OF_DAY) < 10) "0" + isoDate.get(Calendar.HOUR_OF_DAY) else isoDate.get(
            Calendar.HOUR_OF_DAY).toString()) + (if (isoDate.get(Calendar.MINUTE) < 10) "0" + isoDate.get(Calendar.MINUTE) else isoDate.get(
            Calendar.MINUTE).toString()) + if (isoDate.get(Calendar.SECOND) < 10) "0" + isoDate.get(Calendar.SECOND) else isoDate.get(
            Calendar.SECOND).toString()
    }

    fun addErrorRequest(url: String?) {
        // contains is a linear scan, so checking duplicates costs time proportional to the list
        // size.
        if (!url.isNullOrEmpty() && !errorRequest.contains(url)) {
            errorRequest.add(url)
        }
    }

    fun clearRequest() {
        errorRequest.clear()
    }

    companion object {
        val JSON: MediaType? = MediaType.parse("application/json; charset=utf-8")
        val CONNECT_TIMEOUT: Long = 10
        val READ_TIMEOUT: Long = 10
        val MVNO_CODE = "SIMBOX"
        /**
         * This value is shared by all instances and read only when api() builds Retrofit. Changing
         * it does not affect an existing api until resetApi or a new instance.
         */
        var BASE_URL: String = Constants.environment.bssIP
    }

    /**
     * Renaming the generated getter avoids a JVM signature clash with the explicit getApi()
     * function below.
     */
    @get:JvmName("currentApi")
    var api: Api = api()
    fun getApi(): Api = api
    private fun api(): Api {
        // baseUrl throws IllegalArgumentException for an invalid URL. Lenient Gson accepts loosely
        // formed JSON, and the RxJava2 adapter lets Api methods return RxJava types.
        val retrofit = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(getOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())//关联RxJava
            .build()
        return retrofit.create(Api::class.java)
    }

    fun resetApi() {
        // BASE_URL must be updated before api() runs, because api() reads it. Other instances keep
        // their old api until they reset too.
        BASE_URL = Constants.environment.bssIP
        api = api()
    }

    fun getOkHttpClient():OkHttpClient{
        // Each call creates a new client with its own CommonInterceptor bound to this instance.
        return OkHttpClient.Builder()
        .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
        .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
        .addInterceptor(CommonInterceptor()).build()
    }

    //打印请求的url和body
    private fun bodyToString(request: Request) {
        try {
            val copy = request.newBuilder().build()
            val buffer = Buffer()
            copy.body()?.writeTo(buffer)
            var charset: Charset = Charset.forName("UTF-8")
            val contentType = copy.body()?.contentType()
            if (contentType != null) {
                charset = contentType.charset(Charset.forName("UTF-8"))!!
            }
            Timber.d(
                "CommonInterceptor url=" + request.url().toString() + "\n param = " +
                        "\tbody:" + URLDecoder.decode(
                    buffer.readString(charset),
                    Charset.forName("UTF-8").name()
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun logForResponse(response: Response) {
        Timber.d("-------------------------------response-------------------------------")
        val builder = response.newBuilder()
        val clone = builder.build()
        var responseBody = clone.body()
        try {
            Timber.d("<-- " + clone.code() + ' ' + clone.message() + ' ' + URLDecoder.decode(
                clone.request().url().url().toString(),
                Charset.forName("UTF-8").name()
            ))
            Timber.d(" ")
            val headers = clone.headers()
            val size = headers.size()
            for (i in 0 until size) {
                Timber.d("\t" + headers.name(i) + ": " + headers.value(i))
            }
            Timber.d(" ")
            Timber.d("\tbody:" + responseBody?.string())
            Timber.d(" ")
        } catch (e: Exception) {
            Timber.d(e.message)
        } finally {
            Timber.d("<-- END HTTP")
        }
    }

    private fun addParam(request: Request): Request? {
        // Only FormBody bodies are converted. Any other body, such as one that is already JSON, is
        // forwarded unchanged and params stays null in the log.
        var body: RequestBody? = request.body()
        var params: String? = null
        if (body is FormBody) {
            params = parseParams(body)
            body = RequestBody.create(JSON, params)
        }
        var voipid = ""
        if (null != DataTransfer.getUserInfo() && null != DataTransfer.getUserInfo()?.sipCode) {
            voipid = DataTransfer.getUserInfo()?.sipCode.toString()
        }
        // header() replaces any existing value with the same name. method() keeps the original
        // verb but swaps in the converted body.
        val request2: Request = request.newBuilder().header(
            "Cookie",
            "access_token=" + DataTransfer.getUserInfo(true)?.accessToken
        )
            .header("Content-type", "application/json")
            .header("voipId", voipid)
            .method(request.method(), body)
            .build()
        Timber.d(
            "LocalRequest POST \n url=" + request2.url() + " \n params=" + params + " \n  body =" + body?.toString()
        )
        return request2
    }

    /**
     * Names and values are URL-decoded. A name ending in "[]" has its value parsed as JSON array
     * text and stored under the name without the brackets, so ids[] with value [1,2] becomes
     * "ids":[1,2].
     */
    private fun parseParams(body: FormBody): String {
        val params = JSONObject()
        try {
            val size = body.size()
            for (i in 0 until size) {
                val encodedName = URLDecoder.decode(body.encodedName(i), "UTF-8")
                val encodedValue = URLDecoder.decode(body.encodedValue(i), "UTF-8")
                if (encodedName.endsWith("[]")) {
                    val encodedValue_ = JSONArray(encodedValue)
                    params.put(encodedName.replace("[]", ""), encodedValue_)
                } else {
                    params.put(encodedName, encodedValue)
                }
            }
        } catch (e: Exception) {
            // A decoding or JSON failure stops the loop, but fields already added are kept and the
            // common fields below are still appended.
            e.printStackTrace()
        }
        // These are put after the form fields, so JSONObject.put overwrites any form field with
        // the same name.
        params.put("streamNo", streamNo)
        params.put("partnerCode", Constants.environment.partnerCode)
        params.put("langType", langType)
        return params.toString()
    }

    /**
     * Being an inner class lets the interceptor call the enclosing instance's addParam.
     */
    private inner class CommonInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain?): Response {
            var request: Request? = chain?.request()
            var response: Response? = null
            // Methods other than POST and GET pass through without changes or logging.
            when (request?.method()) {
                "POST" -> {
                    request = addParam(request!!)
                }
                "GET" -> Timber.d("LocalRequest GET url=" + request!!.url())
            }
            if (chain != null) {
                response = chain.proceed(request!!)
            }
            return response!!
        }
    }
}
