/*
 * Holds SDK-wide settings: two debug switches, three network timeouts of the same length, and
 * request header keys with a token value prefix. The debug fields are var, so callers can change
 * them at runtime, while the rest are compile-time constants.
 */
package com.ixvonia.sdk.constants

object Constants {

    /**
     * 是否ebug模式
     */
    var isDebug = true
    /**
     * debug模式的tag，方便过滤
     */
    var isDebugTag = "SimBox"


    /**
     * 连接服务时长
     */
    const val DEFAULT_CONNECT_TIMEOUT = 10000L
    /**
     * 普通读时长
     */
    const val DEFAULT_READ_TIMEOUT = 10000L
    /**
     * 普通写时长
     */
    const val DEFAULT_WRITE_TIMEOUT = 10000L

    /**
     * 添加请求头-voip
     */
    const val HEADER_VOIPID_KEY = "voipId"
    /**
     * 添加请求头-token
     */
    const val HEADER_TOKEN_KEY = "Cookie"
    /**
     * 添加请求头-token前缀的值
     */
    const val HEADER_TOKEN_VALUE_PREFIX = "access_token="


}
