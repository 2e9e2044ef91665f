package com.lansatra.simbox.events

/**
 * The unread messages changed (number of the new one, or "" when they were read).
 */
data class OnUnReadMsg(
    val number: String?
)
