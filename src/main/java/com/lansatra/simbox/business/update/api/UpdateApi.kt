/*
 * Retrofit calls that take the full URL and the query map at call time. Both return the body as
 * one String, which needs a scalars converter such as the one RxUtil.createService adds.
 */
package com.lansatra.simbox.business.update.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The update server answers in plain "KEY=value&KEY=value" text.
 */
interface UpdateApi {

    @GET
    fun versionCheck(@Url url: String, @QueryMap params: Map<String, String>): Observable<String>

    @GET
    fun versionDescribe(@Url url: String, @QueryMap params: Map<String, String>): Observable<String>
}
