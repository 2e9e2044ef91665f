package com.lansatra.simbox.bean

/**
 * The conversation a message query is for.
 */
class Param {
    /**
     * All fields stay null until the caller sets them.
     */
    var contactName: String? = null
    var contactKey: String? = null
    var number: String? = null
    var imsi: String? = null
}
