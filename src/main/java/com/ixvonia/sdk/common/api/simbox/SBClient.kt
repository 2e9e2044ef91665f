/*
 * Builds the single SIMBOX Retrofit service when the object is first used. It wires in the
 * exception, header and token interceptors, the debug flags and bssIP, all taken from
 * SBConstants.sbConfig.
 */
package com.ixvonia.sdk.common.api.simbox

import com.ixvonia.sdk.common.base.BaseClient
import com.ixvonia.sdk.common.http.interceptor.simbox.ExceptionInterceptor
import com.ixvonia.sdk.common.http.interceptor.simbox.SBHeadersInterceptor
import com.ixvonia.sdk.common.http.interceptor.simbox.SBTokenInterceptor
import com.ixvonia.sdk.constants.simbox.SBConstants

object SBClient : BaseClient() {

    init {
        initService()
    }

    const val channelType = "SIMBOX"
    /**
     * Assigned in initService, which reads the config at that moment, so later sbConfig changes
     * need another initService call.
     */
    lateinit var appService: SBApi

    override fun initService() {
        super.initService()
        appService = getRetrofitService(
            ExceptionInterceptor(),
            SBHeadersInterceptor(),
            SBTokenInterceptor(),
            SBConstants.sbConfig.isDebug,
            SBConstants.sbConfig.isDebugTag,
            SBConstants.sbConfig.bssIP,
            SBApi::class.java
        )
    }
}
