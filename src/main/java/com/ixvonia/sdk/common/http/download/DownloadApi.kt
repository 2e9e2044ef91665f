/*
 * Retrofit endpoint that streams the body of any URL and sends a Range header, so the server may
 * return only part of the file.
 */
package com.ixvonia.sdk.common.http.download

import io.reactivex.Flowable

import okhttp3.ResponseBody

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Streaming
import retrofit2.http.Url

interface DownloadApi {
    @Streaming
    @GET
    fun download(@Url url: String, @Header("Range") range: String): Flowable<ResponseBody>
}
