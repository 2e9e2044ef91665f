package com.lansatra.simbox.bean

/**
 * The other party of a chat, kept as JSON with the messages.
 */
data class Contact(
    val number: String?,
    val imsi: String?,
    val contactName: String?,
    val contactKey: String?
)
