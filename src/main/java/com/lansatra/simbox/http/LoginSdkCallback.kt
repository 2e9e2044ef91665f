/*
 * Wraps the SDK login callback so that completion and errors pass straight through. Success is
 * forwarded first; then the app version code is recorded, the force-relogin flag is cleared, and a
 * new WXOperationModule is told that SDK login succeeded.
 */
package com.lansatra.simbox.http

import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.util.getVersionCode
import com.lansatra.simbox.weex.module.WXOperationModule
import com.ixvonia.sdk.common.callback.UKCallBack

class LoginSdkCallback(private val callback: UKCallBack<Any>?) : UKCallBack<Any>(){
    override fun onCompleted() {
        super.onCompleted()
        callback?.onCompleted()
    }

    override fun onSuccess(data: Any) {
        super.onSuccess(data)
        callback?.onSuccess(data)
        SharedPreferencesUtils.putString(SimboxApp.getInstance(), "CURRENT_APP_VERSION", getVersionCode(SimboxApp.getInstance()))
        SharedPreferencesUtils.putBoolean(SimboxApp.getInstance(), "KRY_FORCE_RELOGIN", false)
        WXOperationModule().loginSDKSuccess()
    }

    override fun onError(code: String, message: String) {
        super.onError(code, message)
        callback?.onError(code, message)
    }
}
