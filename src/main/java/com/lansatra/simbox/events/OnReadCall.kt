package com.lansatra.simbox.events

/**
 * 通知来电记录界面初次进入该界面时刷新为0未读状态
 */
data class OnReadCall(
    val status: Int
)
