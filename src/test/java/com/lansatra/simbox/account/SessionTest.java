/*
 * Tests of what keeps a login alive or ends it, each starting from a logged-in home screen that
 * has registered its SIP account. Connectivity is switched with network(), which updates the
 * shadow ConnectivityManager and broadcasts the change, so the app sees the same state both ways.
 * Server pushes are injected with SimBox.serverPush, and the main looper is idled so the app
 * handles them before the assertions.
 */
package com.lansatra.simbox.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import android.view.View;

import com.lansatra.simbox.R;
import com.lansatra.simbox.bean.DataTransfer;
import com.lansatra.simbox.util.SharedPreferencesUtils;
import com.lansatra.simbox.view.activity.DialogActivity;
import com.lansatra.simbox.view.activity.HomeActivity;
import com.lansatra.simbox.view.activity.LoginActivity;
import com.lansatra.simbox.view.activity.NetworkUnconnectedActivity;
import com.ixvonia.sdk.UKSDKManager;
import com.ixvonia.sdk.access.AccessStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCoreImpl;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

import standin.server.StandInServer;
import standin.simbox.SimBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What keeps a login alive: the SIP access and its retry, the token refresh, and its ends forced by the server. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends AccountTestBase {

    @Test
    public void theSipAccountRegistersAtTheAccessAddressAndAgainWhenTheNetworkReturns() {
        HomeActivity home = logIn("13800001001");
        // SIP registration follows login asynchronously, so every test here waits for it before
        // acting.
        waitFor("the SIP registration", () -> !LinphoneCoreImpl.registered().isEmpty());
        String account = SharedPreferencesUtils.getString(home, "KEY_SIP_NAME", "");
        assertEquals(account, last("/tss/tsmanager/fs/multi_media").getString("account"));
        // The saved login domain is the loopback address where the local server listens.
        assertEquals("127.0.0.1", SharedPreferencesUtils.getString(home, "KEY_LOGIN_DOMAIN", ""));
        assertEquals(AccessStatus.ACCESS_SUCCESS, UKSDKManager.INSTANCE.getAccessManager().getAccessStatus());

        // Losing the network must drop the registration and set the access status to failed;
        // restoring it must bring both back.
        network(false);
        waitFor("the registration lost", () -> LinphoneCoreImpl.registered().isEmpty());
        assertEquals(AccessStatus.ACCESS_FAILED, UKSDKManager.INSTANCE.getAccessManager().getAccessStatus());
        network(true);
        waitFor("the registration back", () -> !LinphoneCoreImpl.registered().isEmpty());
        assertEquals(AccessStatus.ACCESS_SUCCESS, UKSDKManager.INSTANCE.getAccessManager().getAccessStatus());
    }

    @Test
    public void anExpiredTokenIsRenewedAndTheRequestMadeAgain() {
        HomeActivity home = logIn("13800001002");
        waitFor("the SIP registration", () -> !LinphoneCoreImpl.registered().isEmpty());
        // A box with one card is added and bound, so a successful device refresh yields exactly
        // one SIM.
        server.addBox("860000000001002", "123456", new StandInServer.Card("460001234501002", "13900001002"));
        server.bindBox("860000000001002", "86", "13800001002");
        // Logins are counted first; the renewal shows as exactly one more.
        int logins = server.received("/bss/simbox/noauth/UserLogin").size();
        // Once tokens expire, the request triggered by the push fails. The test expects one extra
        // login and the SIM still arriving, which shows the request was made again after renewal.
        server.expireTokens();
        SimBox.serverPush("15010002", null);
        waitFor("the box's SIM", () -> DataTransfer.INSTANCE.getSims().size() == 1);
        assertEquals(logins + 1, server.received("/bss/simbox/noauth/UserLogin").size());
    }

    @Test
    public void theServerForcesALogout() {
        HomeActivity home = logIn("13800001003");
        waitFor("the SIP registration", () -> !LinphoneCoreImpl.registered().isEmpty());
        SimBox.serverPush("14660007", null);
        idle();
        Activity login = next(home);
        assertTrue(login instanceof LoginActivity);
        // The default is true, so the assertion fails if the key was removed rather than set to
        // false.
        assertFalse(SharedPreferencesUtils.getBoolean(login, "login_success", true));
    }

    @Test
    public void aLoginElsewhereEndsThisOneAfterTheUserIsTold() {
        HomeActivity home = logIn("13800001004");
        waitFor("the SIP registration", () -> !LinphoneCoreImpl.registered().isEmpty());
        SimBox.serverPush("14660003", null);
        idle();
        // The dialog is started from the application context, so its intent is read from the
        // application's shadow, not from home's.
        Intent told = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), told.getComponent().getClassName());
        // The login flag is cleared before the user even confirms the dialog.
        assertFalse(SharedPreferencesUtils.getBoolean(home, "login_success", true));
        Activity dialog = start(told);
        // The dialog must show its message and then its two buttons, in this order.
        assertEquals(Arrays.asList(dialog.getString(R.string.The_account_number_is_logged_in_elsewhere),
                dialog.getString(R.string.dialog_logout_change_password), dialog.getString(R.string.dialog_logout_login_again)),
                visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        confirmDialog();
        // Confirming goes back through HomeActivity, which then starts the login screen.
        HomeActivity loggingOut = next(dialog);
        assertTrue(next(loggingOut) instanceof LoginActivity);
    }

    @Test
    public void withTheNetworkGoneHomeShowsTheNetworkBar() {
        HomeActivity home = logIn("13800001005");
        View bar = home.findViewById(R.id.llNetworkError);
        assertFalse(bar.isShown());
        network(false);
        home.findViewById(R.id.contacts).performClick();
        idle();
        tap(bar);
        assertTrue(next(home) instanceof NetworkUnconnectedActivity);
        network(true);
    }

    /**
     * Sets the active network info on the shadow ConnectivityManager and broadcasts
     * CONNECTIVITY_ACTION with EXTRA_NO_CONNECTIVITY set to !up. A receiver reading the extra and
     * one querying the active network therefore agree. The final idle lets the receivers run
     * before the caller asserts.
     */
    private static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !up));
        idle();
    }
}
