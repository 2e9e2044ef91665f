/*
 * Declares Retrofit POST calls for the blacklist, each taking its full URL per call and emitting a
 * TsResult through an Observable.
 */
package com.lansatra.simbox.business.blacklist.api

import com.lansatra.simbox.business.blacklist.bean.BlackBean
import com.lansatra.simbox.business.blacklist.bean.BlackList
import com.lansatra.simbox.http.TsResult
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface BlackApi {

    @POST
    fun getBlacklist(@Url url: String, @Body param: BlackBean): Observable<TsResult<BlackList>>

    /**
     * Save and delete both post a whole BlackList, and their result data is typed Any.
     */
    @POST
    fun save(@Url url: String, @Body param: BlackList): Observable<TsResult<Any>>

    @POST
    fun delete(@Url url: String, @Body param: BlackList): Observable<TsResult<Any>>

}
