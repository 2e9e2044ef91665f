/*
 * Immutable holder of a search string, a nullable imsi and a hidden flag.
 */
package com.lansatra.simbox.events

data class OnContactSearch(
    val searchStr: String,
    val imsi: String?,
    val hidden: Boolean
)
