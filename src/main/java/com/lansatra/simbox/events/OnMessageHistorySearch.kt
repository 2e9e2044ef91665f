/*
 * Carries a message-history search string and a hidden flag, with no imsi, unlike the dialing
 * search.
 */
package com.lansatra.simbox.events

data class OnMessageHistorySearch(
    val searchStr: String,
    val hidden: Boolean
)
