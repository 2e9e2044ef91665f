/*
 * Same shape as DialingHistoryEvent: type, process flag, nullable imsi.
 */
package com.lansatra.simbox.events

data class MessageHistoryEvent(
    var type: String,
    var process: Boolean,
    var imsi: String?
) {
    /**
     * Shared vars, so reassigning one changes it for every reader.
     */
    companion object Type {
        var NONE = "NONE"
        var DELETED = "DELETED"
        var CHECKED = "CHECKED"
        var SELECTED = "SELECTED"
    }
}
