/*
 * Carries a dialing-history search string, an optional imsi and a hidden flag as one immutable
 * value.
 */
package com.lansatra.simbox.events

data class OnDialingHistorySearch(
    val searchStr: String,
    val imsi: String?,
    val hidden: Boolean
)
