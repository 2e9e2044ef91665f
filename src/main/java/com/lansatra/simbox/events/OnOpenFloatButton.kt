/*
 * Holds a show flag that defaults to true when omitted.
 */
package com.lansatra.simbox.events

data class OnOpenFloatButton(
    val show: Boolean = true
)
