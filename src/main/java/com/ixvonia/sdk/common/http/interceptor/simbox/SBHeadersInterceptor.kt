/*
 * Adds language, access-token cookie and voipId headers to every outgoing request.
 */
package com.ixvonia.sdk.common.http.interceptor.simbox

import com.ixvonia.sdk.UKSDKManager
import com.ixvonia.sdk.common.utils.getLangType
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class SBHeadersInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain?): Response {
        val newBuilder = chain?.request()?.newBuilder()

        // addHeader appends rather than replaces, so a request that already carries one of these
        // headers ends up with two values.
        newBuilder?.addHeader("Accept-Language", getLangType())
        // Cookie
        newBuilder?.addHeader("Cookie", "access_token=" + UKSDKManager.userManager.sbUserManager.getAccessToken())

        newBuilder?.addHeader("voipId", UKSDKManager.userManager.sbUserManager.getUserInfo().sipCode)

        return chain?.proceed(newBuilder?.build())!!
    }

}
