/*
 * Holds one required start string, and nothing here checks its content.
 */
package com.lansatra.simbox.events

data class OnOpenCamera(
    val start: String
)
