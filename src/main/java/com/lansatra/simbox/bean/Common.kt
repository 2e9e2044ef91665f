package com.lansatra.simbox.bean

/**
 * A row of the commonContact table (recent chat partners), written as JSON column by column.
 */
class Common {
    /**
     * time is 0 and the other fields null until set.
     */
    var time: Long = 0
    var number: String? = null
    var groupid: String? = null
    var contactKey: String? = null
    var contactName: String? = null
}
