/*
 * Immutable holder of an integer status that defaults to zero when omitted.
 */
package com.lansatra.simbox.events

data class OnCardStatusRefresh(
    val status: Int = 0
)
