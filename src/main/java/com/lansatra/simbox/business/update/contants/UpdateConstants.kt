/*
 * Holds the constants of the app-update protocol: the site IDs used as SID, the field names read
 * from and written to the VersionCheck and VersionDescribe replies and requests, and the default
 * CFG value sent with a check. SID is set once, when the object is first loaded, by getUpdateSID
 * choosing between two site IDs from Constants.environment.enterpriseCode. The const values are
 * inlined at compile time, so they are ready before SID is computed.
 */
package com.lansatra.simbox.business.update.contants

import com.lansatra.simbox.contants.Constants

object UpdateConstants {
    /**
     * site id              升级通知ID
     */
    const val ANDROID_APP_SIMBOX_CHINA_BUSINESS: String = "ANDROID_APP_SIMBOX_CHINA_BUSINESS"

    /**
     * site id              升级通知ID
     */
    const val SIMBOX_APP_FOREIGN_ANDROID: String = "SIMBOX_APP_FOREIGN_ANDROID"
    /**
     * Used as SID only when the enterprise code matches in getUpdateSID.
     */
    const val SIMBOX_APP_CHINA_ANDROID: String = "SIMBOX_APP_CHINA_ANDROID"

    /**
     * true 海外版  false 国内版
     */
    const val IS_FOREIGN: Boolean = false

    /**
     * 版本升级 SID
     */
    var SID: String = getUpdateSID()

    fun getUpdateSID(): String {
        // Only an exact match on this one enterprise code picks SIMBOX_APP_CHINA_ANDROID; every
        // other code falls back to ANDROID_APP_SIMBOX_CHINA_BUSINESS.
        return if (Constants.environment.enterpriseCode == "EA00000484") {
            SIMBOX_APP_CHINA_ANDROID
        } else ANDROID_APP_SIMBOX_CHINA_BUSINESS
    }

    //检测更新，定义返回字段
    const val VERSION_CHECK_OUT_CFG: String = "CFG"
    /**
     * checkAppUpdate rejects a check reply that lacks any of UDP, CFG or VER; FTP is not part of
     * that test.
     */
    const val VERSION_CHECK_OUT_VER: String = "VER"
    const val VERSION_CHECK_OUT_UDP: String = "UDP"
    const val VERSION_CHECK_OUT_FTP: String = "FTP"

    //检测更新，定义请求字段
    const val VERSION_CHECK_IN_SID: String = "SID"
    const val VERSION_CHECK_IN_VER: String = "VER"
    const val VERSION_CHECK_IN_CFG: String = "CFG"
    const val VERSION_CHECK_IN_DID: String = "DID"
    const val VERSION_CHECK_IN_REG: String = "REG"
    const val VERSION_CHECK_IN_USR: String = "USR"
    const val VERSION_CHECK_IN_FLG: String = "FLG"


    //版本详情，定义返回字段
    const val VERSION_DESCRIBE_OUT_DESC: String = "DESC"
    /**
     * UpdateUtil copies these two fields from the describe reply into VersionRes.DESC and
     * VersionRes.SIZE.
     */
    const val VERSION_DESCRIBE_OUT_SIZE: String = "SIZE"

    //版本详情，定义请求字段
    const val VERSION_DESCRIBE_IN_SID: String = "SID"
    const val VERSION_DESCRIBE_IN_VER: String = "VER"
    const val VERSION_DESCRIBE_IN_DID: String = "DID"
    const val VERSION_DESCRIBE_IN_REG: String = "REG"
    const val VERSION_DESCRIBE_IN_USR: String = "USR"
    const val VERSION_DESCRIBE_IN_FLG: String = "FLG"

    /**
     * 本地检测的CFG配置
     */
    const val VERSION_CHECK_IN_CFG_DEFAULT_VALUE: String = "0.1.00"
}
