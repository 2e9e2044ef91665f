/*
 * Pairs a position with a sim map of string keys to string values, and neither has a default.
 */
package com.lansatra.simbox.events

data class OnPageSelected(
    val position: Int,
    val sim: Map<String, String>
)
