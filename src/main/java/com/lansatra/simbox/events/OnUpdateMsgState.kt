package com.lansatra.simbox.events

/**
 * The send state of a message changed; message holds its number, imsi and token headers.
 */
data class OnUpdateMsgState(
    val state: Int,
    val message: HashMap<String, String>
)
