/*
 * Carries a number that may be null, plus a type that defaults to "call" when omitted.
 */
package com.lansatra.simbox.events

data class OnEnterNumber(
    val number: String?,
    val type: String = "call"
)
