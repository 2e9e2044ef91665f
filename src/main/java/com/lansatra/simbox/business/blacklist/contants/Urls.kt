/*
 * Holds the relative request paths for blacklist save, fetch and delete, which callers append to a
 * base address.
 */
package com.lansatra.simbox.business.blacklist.contants

/**
 * Blacklist related url
 */
object Urls {
    const val SAVE = "/tss/tsmanager/app/blackList/save"
    const val GET_BLACK_LIST = "/tss/tsmanager/app/blackList/getBlacklist"
    const val DELETE = "/tss/tsmanager/app/blackList/delete"
}
