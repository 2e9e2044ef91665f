package com.lansatra.simbox.linphone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.lansatra.simbox.R;
import com.lansatra.simbox.events.LinphoneServiceReady;
import com.lansatra.simbox.util.EventBusUtil;
import com.lansatra.simbox.util.SimboxNotificationManager;
import com.ixvonia.sdk.UKSDKManager;
import com.ixvonia.sdk.common.utils.BootModeUtil;

import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.LinphoneProxyConfig;

/**
 * SIP 服务：创建 LinphoneManager，就绪后发出 LinphoneServiceReady，并在通知栏显示 SIP 注册状态；每次注册成功时检查自启动（BootModeUtil）。
 */
public class LinphoneService extends Service {
    public static int notifcationsPriority = NotificationCompat.PRIORITY_MIN;
    private static LinphoneService instance;
    private final LinphoneCoreListenerBase mListener = new LinphoneCoreListenerBase() {
        @Override
        public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message) {
            int text = state == LinphoneCore.RegistrationState.RegistrationOk ? R.string.status_connected
                    : state == LinphoneCore.RegistrationState.RegistrationProgress ? R.string.status_in_progress
                    : state == LinphoneCore.RegistrationState.RegistrationFailed ? R.string.status_error : R.string.status_not_connected;
            SimboxNotificationManager.INSTANCE.showSipNotification(LinphoneService.this, getString(text), false);
            if (state == LinphoneCore.RegistrationState.RegistrationOk) {
                BootModeUtil.checkBootMode();
            }
        }
    };

    public static boolean isReady() {
        return instance != null && LinphoneManager.isInstanciated();
    }

    public static LinphoneService instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LinphoneManager.createAndStart(this);
        LinphoneManager.getLc().addListener(mListener);
        instance = this;
        EventBusUtil.post(new LinphoneServiceReady());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        instance = null;
        LinphoneManager.destroy();
        UKSDKManager.INSTANCE.getAccessManager().resetCurrentState();
        SimboxNotificationManager.INSTANCE.cancelNotification(1);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
