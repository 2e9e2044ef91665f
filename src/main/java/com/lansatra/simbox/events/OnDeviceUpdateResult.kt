/*
 * Immutable holder of state and imei strings plus an optional newVersion string.
 */
package com.lansatra.simbox.events

data class OnDeviceUpdateResult(
    val state: String,
    val imei: String,
    val newVersion: String = ""
)
