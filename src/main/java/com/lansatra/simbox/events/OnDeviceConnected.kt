/*
 * Immutable holder of one imei string, which may be omitted at construction.
 */
package com.lansatra.simbox.events

data class OnDeviceConnected(
    val imei: String = ""
)
