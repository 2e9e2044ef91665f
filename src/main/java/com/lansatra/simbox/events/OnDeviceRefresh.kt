/*
 * Immutable holder of one Boolean refresh flag that defaults to true.
 */
package com.lansatra.simbox.events

data class OnDeviceRefresh(
    val refresh: Boolean = true
)
