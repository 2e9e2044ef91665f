/*
 * Builds Retrofit service proxies for SDK clients. getRetrofitService fills an RxNetConfig with
 * the app context, base URL, debug flag, tag, timeouts of 10 * 1000L each, optional interceptors
 * and a Gson converter. It then passes that config to the shared RxNetClient and creates the
 * requested interface from that client's retrofit. Subclasses may override initService, which does
 * nothing here.
 */
package com.ixvonia.sdk.common.base

import com.ixvonia.sdk.UKSDKManager
import com.ixvonia.sdk.common.http.RxNetClient
import com.ixvonia.sdk.common.http.RxNetConfig
import okhttp3.Interceptor
import retrofit2.converter.gson.GsonConverterFactory

open class BaseClient {
    object ResponseCode {
        /**
         * Codes are kept as strings, matching the String code fields of BSSResult and TSResult.
         */
        val BSSSUCCESS = "00000000"
        val TSSUCCESS = "200"
    }
    fun <T> getRetrofitService(
        globalInterceptor: Interceptor? = null,
        headersInterceptor: Interceptor? = null,
        tokenInterceptor: Interceptor? = null,
        debug: Boolean,
        tag: String,
        url: String,
        clz:Class<T>
    ): T {
        val config = RxNetConfig()
        config.setContext(UKSDKManager.app)
            .setBaseUrl(url)
            .setDebug(debug)
            .setTag(tag)
            .setReadTimeout(10 * 1000L)
            .setWriteTimeout(10 * 1000L)
            .setConnectTimeout(10 * 1000L)
            .setHeaderInterceptor(headersInterceptor)
            .setTokenInterceptor(tokenInterceptor)
            .setGlobalInterceptor(globalInterceptor)
            .setConverterFactory(GsonConverterFactory.create())
        RxNetClient.getInstance().init(config)
        // This runs after init so that create works on the client set up from this call's config.
        return RxNetClient.getInstance().retrofit.create(clz)
    }
    open fun initService(){

    }
}
