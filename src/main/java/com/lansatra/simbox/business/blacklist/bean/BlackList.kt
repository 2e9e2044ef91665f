/*
 * Wraps the BlackBean entries posted by save and delete; the group is null by default.
 */
package com.lansatra.simbox.business.blacklist.bean

data class BlackList(
    var blacklistGroup: MutableList<BlackBean>? = null
)
