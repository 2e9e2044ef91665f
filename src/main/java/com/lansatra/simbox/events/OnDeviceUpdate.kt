/*
 * Immutable holder of a single required cmd string, with value equality.
 */
package com.lansatra.simbox.events

data class OnDeviceUpdate(
    val cmd: String
)
