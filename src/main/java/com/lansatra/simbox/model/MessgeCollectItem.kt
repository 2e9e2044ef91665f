package com.lansatra.simbox.model

/**
 * One collected message: its row id in the message table, time (epoch milliseconds as text), text
 * and the contact name or number it came from.
 */
class MessgeCollectItem(val rowId: Int, val time: String?, val content: String?, val from: String?)
