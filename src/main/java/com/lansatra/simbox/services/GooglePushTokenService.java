/*
 * Reacts to an FCM token refresh by storing the new token and passing it to UKSDKManager under the
 * "Google" brand.
 */
package com.lansatra.simbox.services;

import com.lansatra.simbox.contants.Constants;
import com.lansatra.simbox.http.HttpUtil;
import com.lansatra.simbox.util.CommonUtil;
import com.lansatra.simbox.util.SharedPreferencesUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ixvonia.sdk.UKSDKManager;
import com.ixvonia.sdk.common.bean.TSLoginRequest;

public class GooglePushTokenService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Proceeds only when the Play Store package is installed, the token is non-null and
        // Constants.IS_SUPPORT_FCM is set; otherwise the token is dropped.
        if (CommonUtil.isInstalledApk(this, "com.android.vending") && null != refreshedToken) {
            if (Constants.IS_SUPPORT_FCM) {
                SharedPreferencesUtils.putString(this, "push_token", refreshedToken);
                UKSDKManager.INSTANCE.setPushToken("Google", refreshedToken);
                // After an earlier successful login, sends a fresh login request with brand
                // "Google" through HttpUtil.
                if (SharedPreferencesUtils.getBoolean(this, "login_success", false)) {
                    TSLoginRequest loginRequest = new TSLoginRequest();
                    loginRequest.setMobileBrand("Google");
                    HttpUtil.INSTANCE.tsManagerLoginSDK(loginRequest);
                }

            }

        }
    }
}
