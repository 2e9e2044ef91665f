/*
 * Drives the app's push receivers with broadcasts and checks two effects: push tokens show up in
 * the login requests the server records, and a push starts LinphoneService again after it was
 * stopped. Tokens are read back through lastLogin, so each token check looks only at the newest
 * login.
 */
package com.lansatra.simbox.notify;

import android.app.Application;
import android.content.Intent;

import com.huawei.android.pushagent.PushReceiver;
import com.lansatra.simbox.AppTestBase;
import com.lansatra.simbox.linphone.LinphoneService;
import com.lansatra.simbox.services.GooglePushMessageService;
import com.lansatra.simbox.util.SipPhoneUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The push services' tokens reach the server, and their messages wake the SIP service. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

    @Test
    public void aPushTokenIsHandedToTheServer() {
        logIn("13800000601");
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.REGISTRATION").putExtra(PushReceiver.EXTRA_TOKEN, "huawei-601"));
        waitFor("the Huawei token", () -> lastLogin().contains("\"token\":\"huawei-601\""));

        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra(PushMessageReceiver.EXTRA_MESSAGE,
                new MiPushCommandMessage("register", Collections.singletonList("xiaomi-601"), 0)));
        waitFor("the Xiaomi token", () -> lastLogin().contains("\"token\":\"xiaomi-601\""));

        // The login count is taken before a register command whose result code is not 0; after
        // idle, an unchanged count shows that this command caused no login, which the assertion
        // message treats as a failed registration.
        int logins = server.received(LOGIN).size();
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra(PushMessageReceiver.EXTRA_MESSAGE,
                new MiPushCommandMessage("register", Collections.singletonList("xiaomi-602"), 70000001)));
        idle();
        assertEquals("a failed registration gives no token", logins, server.received(LOGIN).size());
    }

    @Test
    public void aPushWakesTheSipServiceWhichRegistersAgain() {
        logIn("13800000602");
        waitFor("SIP registration", () -> SipPhoneUtil.getCurrentLinphoneState() == 2);
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> pushes = java.util.Arrays.asList(
                new Intent("com.huawei.android.push.intent.RECEIVE").putExtra(PushReceiver.EXTRA_MSG, new byte[]{1}),
                new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage("wake")));
        // stopSip runs before each push, so the started service at the head of the shadow's queue
        // must come from that push; getNextStartedService also removes it, leaving the queue empty
        // for the next round.
        for (Intent push : pushes) {
            stopSip();
            app.sendBroadcast(push);
            idle();
            assertEquals(LinphoneService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
        stopSip();
        Robolectric.buildService(GooglePushMessageService.class).create().startCommand(0, 1);
        // peek leaves this start request in the queue, unlike getNextStartedService, so it is
        // still there when runStartedServices is called.
        Intent started = shadowOf(app).peekNextStartedService();
        assertEquals(LinphoneService.class.getName(), started.getComponent().getClassName());
        runStartedServices();
        waitFor("SIP registration again", () -> SipPhoneUtil.getCurrentLinphoneState() == 2);
        // A null here means the start peeked above has been consumed and no second start was
        // queued.
        assertNull(shadowOf(app).getNextStartedService());
    }

    static final String LOGIN = "/tss/tsmanager/app/login";

    static String lastLogin() {
        List<com.alibaba.fastjson.JSONObject> logins = server.received(LOGIN);
        // An empty string when no login has arrived yet lets the token waits poll before the first
        // login without failing.
        return logins.isEmpty() ? "" : logins.get(logins.size() - 1).toJSONString();
    }

    /** The system has stopped the SIP service, as it does with a process in the background. */
    static void stopSip() {
        LinphoneService running = LinphoneService.instance();
        if (running != null) running.onDestroy();
        // Resetting the shared state means a later wait for state 2 can only pass after a new
        // registration.
        SipPhoneUtil.LinphoneState = SipPhoneUtil.REGISTION_NOT_CONNECTED;
        idle();
    }
}
