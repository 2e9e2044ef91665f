package com.lansatra.simbox.business.common.util

import com.google.gson.GsonBuilder
import com.ixvonia.sdk.common.base.BaseClient
import com.ixvonia.sdk.common.http.exception.ServerException
import com.lansatra.simbox.contants.Constants
import com.lansatra.simbox.http.ExceptionUpload
import com.lansatra.simbox.http.HttpUtil
import com.lansatra.simbox.http.Result
import com.lansatra.simbox.http.TsResult
import io.reactivex.ObservableTransformer
import io.reactivex.functions.Function
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Rx glue of the business services: threads, result checks and their Retrofit services.
 */
object RxUtil {

    @JvmStatic
    fun <T> ioMain(): ObservableTransformer<T, T> = com.ixvonia.sdk.common.utils.RxUtil.io_main()

    /**
     * Passes a BSS result on, or fails with a ServerException carrying its code and description.
     */
    @JvmStatic
    fun <T> filterResult(): Function<Result<T>, Result<T>> = Function {
        // Compared ignoring case; a null resultCode matches nothing, so that result fails too.
        if (!BaseClient.ResponseCode.BSSSUCCESS.equals(it.resultCode, true)) {
            // The server's code travels in the exception, where operationError later reads it as
            // errCode.
            throw ServerException(it.resultCode, it.resultDesc)
        }
        it
    }

    /**
     * Passes a TSS result on, or fails with a ServerException carrying its code and message.
     */
    @JvmStatic
    fun <T> filterTsResult(): Function<TsResult<T>, TsResult<T>> = Function {
        // The same check for TSS answers, against their own success code.
        if (!BaseClient.ResponseCode.TSSUCCESS.equals(it.code, true)) {
            throw ServerException(it.code, it.message)
        }
        it
    }

    /**
     * The client of the app's http layer: it sends the session's access token with each request.
     */
    @JvmStatic
    fun getOKHttpClient(): OkHttpClient = HttpUtil.getOkHttpClient()

    /**
     * A service on the BSS server of the current environment; calls with a full @Url go there
     * instead.
     */
    @JvmStatic
    fun <T> createService(service: Class<T>): T = Retrofit.Builder()
        .baseUrl(Constants.environment.bssIP)
        .client(getOKHttpClient())
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(service)

    /**
     * Reports a failed business request with what was sent, as the http layer reports its own.
     */
    @JvmStatic
    fun operationError(e: Throwable, params: String?, url: String?) {
        // Failures other than ServerException are reported with code "-1", as ApiCallBack does for
        // unknown failures.
        ExceptionUpload.bssExceptionUpload((e as? ServerException)?.errCode ?: "-1", e.message, params, url)
    }
}
