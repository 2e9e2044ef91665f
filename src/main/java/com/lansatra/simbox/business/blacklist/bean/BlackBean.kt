/*
 * Describes one blacklisted number, sent alone to getBlacklist or grouped inside BlackList for
 * saving and deleting.
 */
package com.lansatra.simbox.business.blacklist.bean

import com.lansatra.simbox.bean.DataTransfer

data class BlackBean(
    var loginCustomerId: String? = DataTransfer.getUserInfo().userId,
    var countryCode: String? = "",
    var blacklistNumber: String = "",
    var blacklistContactName: String? = "",
    var blacklistContactKey: String? = "",
    var isTemporary: String? = "0",
    var startTime: String? = null,
    var endTime: String? = null,
    var createTime: String? = null,
    var updateTime: String? = null,
    var deleteTime: String? = null,
    var IsDelete:String?=null,
)
