/*
 * Assembles a login request from the current user's info, device details and app version. All of
 * these are gathered in the init block when the object is created, so construction needs the SDK
 * app and user manager ready, and each value reflects that moment. The token defaults to the user
 * code followed by the current time. A stored push token replaces that default when one exists,
 * and a stored push platform of Google overrides the manufacturer brand.
 */
package com.ixvonia.sdk.common.bean

import android.content.Context
import android.os.Build
import com.ixvonia.sdk.UKSDKManager
import com.ixvonia.sdk.common.utils.DeviceUtil
import com.ixvonia.sdk.common.utils.getVersionWithPrefix
import com.ixvonia.sdk.common.utils.SharedPreferencesUtils
import com.ixvonia.sdk.constants.simbox.SBConstants

class TSLoginRequest : SBBaseRequest() {

    private var sipAccount: String? = null
    private var golcalmeAccount: String? = null
    private var loginCustomerId: String? = null
    var mobileBrand: String? = null
    private var devsn: String? = null
    var token: String = ""
    private var deviceType: String? = null
    private var softVersion: String? = null
    private var systemVersion: String? = null
    private var hardwareVersion:String? = null
    private var timeStamp: String? = null
    private var ext: String? = null

    init {
        // getUserInfo is called separately for each of the three account fields and again for the
        // token.
        sipAccount = UKSDKManager.userManager.sbUserManager.getUserInfo().sipCode

        golcalmeAccount = UKSDKManager.userManager.sbUserManager.getUserInfo().userCode
        loginCustomerId = UKSDKManager.userManager.sbUserManager.getUserInfo().userId
        mobileBrand = DeviceUtil.getDeviceMANUFACTURER()
        devsn = DeviceUtil.getIMEI(UKSDKManager.getApp() as Context)
        deviceType = "ANDROID"
        softVersion = (UKSDKManager.getApp() as Context).getVersionWithPrefix(SBConstants.sbConfig.APP_VERSION_PREFIX)
        systemVersion = DeviceUtil.getSystemVersion()
        hardwareVersion = Build.MODEL
        timeStamp = DeviceUtil.getCurrentTime()
        ext = ""
        // There is no separator, so user code U and time T give a token of UT.
        token = UKSDKManager.userManager.sbUserManager.getUserInfo().userCode + DeviceUtil.getCurrentTime()
        // A stored push token takes precedence over the generated one
        if(!SharedPreferencesUtils.getString(UKSDKManager.getApp() as Context, "KEY_PUSH_TOKEN", "").isNullOrEmpty()) {
            // The preceding check found a non-empty value, so the second read is asserted
            // non-null.
            token = SharedPreferencesUtils.getString(UKSDKManager.getApp() as Context, "KEY_PUSH_TOKEN", "")!!
        }
        // The comparison ignores case, so a stored google or GOOGLE also sets the brand to Google.
        if("Google".equals(SharedPreferencesUtils.getString(UKSDKManager.getApp() as Context, "KEY_PUSH_PLATFORM", ""), true)) {
            mobileBrand = "Google"
        }

    }

    override fun toString(): String {
        // Unlike the password request, this string form prints the token in full.
        return "TSLoginRequest(sipAccount='$sipAccount', golcalmeAccount='$golcalmeAccount', loginCustomerId='$loginCustomerId', mobileBrand='$mobileBrand', devsn='$devsn', token='$token', deviceType='$deviceType', softVersion='$softVersion', systemVersion='$systemVersion', hardwareVersion='$hardwareVersion', timeStamp='$timeStamp', ext='$ext')"
    }
}
