/*
 * Builds an exception-upload report tagged with the current user and device. The init block fills
 * the user fields from sbUserManager's user info and sets platform, app version and status. It
 * then replaces userAccount and userImei where the login type or permissions allow, and builds
 * fsAddress from the saved login domain and port. The secondary constructor runs init first, then
 * overwrites errorList, loguclLogKey, userImei and status with the caller's values.
 */
package com.ixvonia.sdk.common.bean

import android.Manifest
import com.ixvonia.sdk.UKSDKManager
import com.ixvonia.sdk.common.utils.DeviceUtil
import com.ixvonia.sdk.common.utils.checkPermissions
import com.ixvonia.sdk.common.utils.getVersionWithPrefix
import com.ixvonia.sdk.common.utils.SharedPreferencesUtils

class ExceptionUploadRequest() : SBBaseRequest() {
    var errorList: MutableList<Any> = mutableListOf()
    private var fsAddress: String? = null
    private var groupType: String? = "app"
    private var loginCustomerId: String? = null
    var loguclLogKey: String
    private var mvnoId: String? = null
    private var orgId: String? = null
    private var phoneAddress: String? = null
    private var userAccount: String? = null
    var userImei: String
    private var userSipAccount: String? = null
    private var appPlatform: String? = null
    private var appVersion: String? = null
    var status: String

    init {
        loginCustomerId = UKSDKManager.userManager.sbUserManager.getUserInfo().userId
        loguclLogKey = ""
        mvnoId = UKSDKManager.userManager.sbUserManager.getUserInfo().mvnoId
        orgId = UKSDKManager.userManager.sbUserManager.getUserInfo().orgId
        phoneAddress = ""
        userAccount = UKSDKManager.userManager.sbUserManager.getUserInfo().userCode
        userImei = UKSDKManager.userManager.sbUserManager.getUserInfo().deviceId
        userSipAccount = UKSDKManager.userManager.sbUserManager.getUserInfo().sipCode
        appPlatform = "ANDROID"
        appVersion = getVersionWithPrefix(UKSDKManager.app)
        status = "1"

        // For phone logins the account becomes the country code joined to the number with no
        // separator, e.g. "44" + "7000000000" gives "447000000000".
        if ("PHONE" == UKSDKManager.userManager.sbUserManager.getUserInfo().loginType) {
            userAccount =
                UKSDKManager.userManager.sbUserManager.getUserInfo().countryCode + UKSDKManager.userManager.sbUserManager.getUserInfo().userCode
        }
        // The IMEI is read only when READ_PHONE_STATE is granted; otherwise the deviceId from user
        // info stays.
        if (checkPermissions(UKSDKManager.app, Manifest.permission.READ_PHONE_STATE)) {
            userImei = DeviceUtil.getIMEI(UKSDKManager.app)
        }

        val fsAddressStr = SharedPreferencesUtils.getString(UKSDKManager.app, "KEY_LOGIN_DOMAIN", "")
        // With no saved domain fsAddress stays null. Domain "example.com" and port "8080" give
        // "example.com:8080", and an unsaved port leaves a trailing colon.
        if (!fsAddressStr.isNullOrEmpty()) {
            fsAddress = "$fsAddressStr:" + SharedPreferencesUtils.getString(UKSDKManager.app, "KEY_LOGIN_PORT", "")
        }
    }

    constructor(
        errorList: MutableList<Any>,
        loguclLogKey: String,
        userImei: String,
        status: String
    ) : this() {
        this.errorList = errorList
        this.loguclLogKey = loguclLogKey
        // This overwrites any IMEI init read from the device, so the caller's value is the one
        // kept.
        this.userImei = userImei
        this.status = status
    }

    override fun toString(): String {
        return "ExceptionUploadRequest(errorList=$errorList, fsAddress=$fsAddress, groupType='$groupType', loginCustomerId='$loginCustomerId', loguclLogKey='$loguclLogKey', mvnoId='$mvnoId', orgId='$orgId', phoneAddress='$phoneAddress', userAccount='$userAccount', userImei='$userImei', userSipAccount='$userSipAccount', appPlatform='$appPlatform', appVersion='$appVersion', status='$status')"
    }


}
