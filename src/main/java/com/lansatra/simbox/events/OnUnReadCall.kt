package com.lansatra.simbox.events

/**
 * The missed calls changed (number of the new one, or "" when they were read).
 */
data class OnUnReadCall(
    val number: String?
)
