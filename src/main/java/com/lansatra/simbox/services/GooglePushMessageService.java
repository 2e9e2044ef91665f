/*
 * Handles each incoming FCM message. If LinphoneService is found running by its class name, the
 * SDK access manager refreshes its state; otherwise the service is started. Nothing from the
 * message payload is read.
 */
package com.lansatra.simbox.services;

import android.content.Intent;

import com.lansatra.simbox.linphone.LinphoneService;
import com.lansatra.simbox.util.ExtensionsKt;
import com.lansatra.simbox.util.Timber;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixvonia.sdk.UKSDKManager;

public class GooglePushMessageService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Timber.d("Google  onMessageReceived");
        if (ExtensionsKt.checkServiceIsWork(this, "com.lansatra.simbox.linphone.LinphoneService")) {
            UKSDKManager.INSTANCE.getAccessManager().refreshAccessWhitState();
        } else {
            startService(new Intent(this, LinphoneService.class));
        }
    }
}
