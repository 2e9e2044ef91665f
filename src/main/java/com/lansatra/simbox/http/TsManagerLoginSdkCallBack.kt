/*
 * Handles the SDK login result. Errors fall through to the inherited UKCallBack handling, and only
 * success has added work.
 */
package com.lansatra.simbox.http

import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.util.getVersionCode
import com.ixvonia.sdk.common.base.TSResult
import com.ixvonia.sdk.common.callback.UKCallBack

class TsManagerLoginSdkCallBack : UKCallBack<TSResult<Any>>() {
    override fun onSuccess(data: TSResult<Any>) {
        super.onSuccess(data)

        // Runs only after a successful login, so CURRENT_APP_VERSION holds the version code of the
        // app build that last logged in successfully.
        SharedPreferencesUtils.putString(
            SimboxApp.getInstance(),
            "CURRENT_APP_VERSION",
            SimboxApp.getInstance().getVersionCode()
        )

    }

}
