/*
 * Holds the signed-in user's details in one shared object that is rebuilt from a JSON string kept
 * in shared preferences, and wraps the account calls on SBService. getUserInfo and getAccessToken
 * reload the cached userInfo when asked to, or when key fields are blank. Each account method
 * passes its request to SBService, applies RxUtil.io_main() and hands the callback to
 * getDisposable. The resulting Disposable is returned to the caller.
 */
package com.ixvonia.sdk.user.simbox

import android.content.Context

import com.ixvonia.sdk.UKSDKManager
import com.ixvonia.sdk.common.api.simbox.SBService
import com.ixvonia.sdk.common.base.BSSResult
import com.ixvonia.sdk.common.base.TSResult
import com.ixvonia.sdk.common.bean.BSSLoginRequest
import com.ixvonia.sdk.common.bean.RegisterRequest
import com.ixvonia.sdk.common.bean.ResetPwdRequest
import com.ixvonia.sdk.common.bean.SmsVerCodeRequest
import com.ixvonia.sdk.common.bean.TSLoginRequest
import com.ixvonia.sdk.common.bean.VerifySmsVerCodeRequest
import com.ixvonia.sdk.common.callback.UKCallBack
import com.ixvonia.sdk.common.utils.RxUtil
import com.ixvonia.sdk.common.utils.SharedPreferencesUtils

import io.reactivex.disposables.Disposable

import org.json.JSONObject

object SBUserManager {

    /** local user info */

    var userInfo: SBLocalUserInfo = SBLocalUserInfo()

    /**
     * Reloads when update is true, and also whenever userCode, userId, accessToken or mvnoCode is
     * null or empty, so the first call made after login data has been stored picks that data up
     * even without update.
     */
    fun getUserInfo(update: Boolean = false): SBLocalUserInfo {

        if (update) {
            updateUserInfo()
        }

        if(userInfo.userCode.isNullOrEmpty()||userInfo.userId.isNullOrEmpty()||
            userInfo.accessToken.isNullOrEmpty()||userInfo.mvnoCode.isNullOrEmpty()){
            updateUserInfo()
        }

        return userInfo
    }

    /**
     * Always passes true, so each call re-reads the stored login JSON before returning the token.
     */
    fun getAccessToken(): String = getUserInfo(true).accessToken

    fun updateUserInfo() {
        // Nothing changes when the key is missing or holds an empty string, so userInfo keeps its
        // previous value.
        val loginInfo = SharedPreferencesUtils.getString(UKSDKManager.getApp() as Context, "KEY_LOGIN_USER_INFO", "")
        if (!loginInfo.isNullOrEmpty()) {
            try {
                val loginData = JSONObject(loginInfo)

                // optString yields an empty string for any absent key, so a partial record still
                // builds an SBLocalUserInfo, with blanks for the missing fields.
                val pwd = loginData.optString("pwd")
                val countryCode = loginData.optString("countryCode")
                val userCode = loginData.optString("userCode")
                val loginType = loginData.optString("loginType")
                val loginCode = loginData.optString("loginCode")
                val accessToken = loginData.optString("accessToken")
                val userId = loginData.optString("userId")
                val deviceId = loginData.optString("deviceId")
                val sipPwd = loginData.optString("sipPwd")
                val sipCode = loginData.optString("sipCode")
                val orgId = loginData.optString("orgId")
                val mvnoId = loginData.optString("mvnoId")
                val mvnoCode = loginData.optString("mvnoCode")
                userInfo = SBLocalUserInfo(pwd, countryCode, userCode, loginType, loginCode,
                    accessToken, userId, deviceId, sipPwd,sipCode, orgId, mvnoId, mvnoCode)

            } catch (e: Exception) {
                // A malformed JSON string is only logged, and userInfo is left as it was.
                e.printStackTrace()
            }
        }
    }

    /**
     * getDisposable is reached through the with(SBService) receiver; every method below repeats
     * this call shape and differs only in its request and result types.
     */
    fun login(bssLoginRequest: BSSLoginRequest, callBack: UKCallBack<Any>?): Disposable = with(SBService) {
        SBService.login(bssLoginRequest).compose(RxUtil.io_main())
            .getDisposable(callBack)
    }

    fun tsManagerLogin(tsLoginRequest: TSLoginRequest, callBack: UKCallBack<TSResult<Any>>?): Disposable = with(SBService) {
        SBService.tsManagerLogin(tsLoginRequest).compose(RxUtil.io_main())
            .getDisposable(callBack)
    }

    fun getSmsVerCode(verCodeRequest: SmsVerCodeRequest, callBack: UKCallBack<BSSResult<VerCodeInfo>>?): Disposable = with(SBService) {
        SBService.getSmsVerCode(verCodeRequest).compose(RxUtil.io_main())
            .getDisposable(callBack)
    }

    fun verifySmsVerCode(verifySmsVerCodeRequest: VerifySmsVerCodeRequest, callBack: UKCallBack<BSSResult<Any>>?): Disposable = with(SBService) {
        SBService.verifySmsVerCode(verifySmsVerCodeRequest).compose(RxUtil.io_main())
            .getDisposable(callBack)
    }

    fun registerUser(registerRequest: RegisterRequest, callBack: UKCallBack<BSSResult<RegisterInfo>>?): Disposable = with(SBService) {
        SBService.registerUser(registerRequest).compose(RxUtil.io_main())
            .getDisposable(callBack)
    }

    fun resetPwd(resetPwdRequest: ResetPwdRequest, callBack: UKCallBack<BSSResult<Any>>?): Disposable = with(SBService) {
        SBService.resetPwd(resetPwdRequest).compose(RxUtil.io_main())
            .getDisposable(callBack)
    }

}
