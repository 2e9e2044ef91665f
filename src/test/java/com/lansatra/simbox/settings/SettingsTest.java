/*
 * Exercises the settings screen against the server: the version check, download and install of an
 * update, an update announced by a server push, logout, the environment switch revealed by ten
 * taps on the title, and the network check. The update test runs its own local HttpServer for the
 * APK, so the saved file can be compared byte for byte with what was served. Tests that change
 * shared state, the published version or the chosen environment, restore it in finally blocks so
 * later tests see the same starting point.
 */
package com.lansatra.simbox.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.view.View;
import android.widget.TextView;

import com.lansatra.simbox.R;
import com.lansatra.simbox.account.AccountTestBase;
import com.lansatra.simbox.business.update.util.UpdateUtil;
import com.lansatra.simbox.contants.Constants;
import com.lansatra.simbox.util.DeviceUtil;
import com.lansatra.simbox.util.SharedPreferencesUtils;
import com.lansatra.simbox.view.activity.CheckNetWorkActvity;
import com.lansatra.simbox.view.activity.DebugSetting;
import com.lansatra.simbox.view.activity.HomeActivity;
import com.lansatra.simbox.view.activity.LoginActivity;
import com.linphone.tools.Environment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCoreImpl;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import standin.simbox.SimBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: the app update, logout, and the hidden environment switch and network check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AccountTestBase {

    @Test
    public void checkForAnUpdateThenDownloadAndInstallIt() throws Exception {
        byte[] apk = "PK new version of the app".getBytes("UTF-8");
        // Port 0 lets the system choose a free port; the URL published below reads it back from
        // getAddress.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/apk/simbox-9.9.9.apk", ex -> {
            // The declared length equals the array length, so the response has a fixed length and
            // the saved file can be compared exactly.
            ex.sendResponseHeaders(200, apk.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(apk);
            }
        });
        files.start();
        try {
            Activity settings = openSettings(logIn("13800000801"));
            settings.findViewById(R.id.llVersionUpdate).performClick();
            // With only V1.0.03 published, the first check answers with the already-latest toast,
            // and the wait compares that toast's text.
            waitFor("the answer", () -> settings.getString(R.string.is_last_version).equals(ShadowToast.getTextOfLatestToast()));

            // Publishing 9.9.9 with a download URL and notes makes the second check open a dialog
            // whose tip text is the notes.
            server.publishAppVersion("9.9.9", "1", "http://127.0.0.1:" + files.getAddress().getPort() + "/apk/simbox-9.9.9.apk", "Clearer calls");
            settings.findViewById(R.id.llVersionUpdate).performClick();
            waitFor("the update dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_tip) != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Clearer calls", ((TextView) dialog.findViewById(R.id.tv_update_tip)).getText().toString());
            assertTrue(dialog.findViewById(R.id.tv_left).isShown());

            // Install permission is granted in the shadow package manager before the right button
            // is clicked, so that click leads to the installer intent.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
            dialog.findViewById(R.id.tv_right).performClick();
            waitFor("the installer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            File saved = new File(DeviceUtil.getStoragePath(RuntimeEnvironment.getApplication()), "simbox-9.9.9.apk");
            assertTrue(Arrays.equals(apk, Files.readAllBytes(saved.toPath())));
            assertTrue(install.getData().toString().endsWith("simbox-9.9.9.apk"));
            waitFor("the download's end", () -> !Boolean.TRUE.equals(UpdateUtil.INSTANCE.isDownloading()));
            // Once the download has ended, no second installer may have been started, so the
            // install is launched just once.
            assertNull("one installer", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            // Publishes V1.0.03 again so later version checks get the already-latest answer.
            server.publishAppVersion("V1.0.03", "0", null, null);
            files.stop(0);
        }
    }

    @Test
    public void theServerAnnouncesAnUpdateAndHomeOffersIt() {
        HomeActivity home = logIn("13800000805");
        waitFor("the SIP registration", () -> !LinphoneCoreImpl.registered().isEmpty());
        try {
            server.publishAppVersion("9.9.9", "1", "http://127.0.0.1/apk/simbox-9.9.9.apk", "Clearer calls");
            // No tap in settings happens here: the server push alone must bring up the update
            // dialog on home, and it is sent only after the wait above has seen a registration.
            SimBox.serverPush("1466010", null);
            waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_tip) != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Clearer calls", ((TextView) dialog.findViewById(R.id.tv_update_tip)).getText().toString());
            assertTrue(dialog.findViewById(R.id.tv_left).isShown());
            assertTrue(dialog.findViewById(R.id.tv_right).isShown());
        } finally {
            server.publishAppVersion("V1.0.03", "0", null, null);
        }
    }

    @Test
    public void logoutEndsTheSessionAndGoesToLogin() {
        Activity settings = openSettings(logIn("13800000802"));
        settings.findViewById(R.id.logout).performClick();
        confirmDialog();
        assertTrue(next(settings) instanceof LoginActivity);
        // The default of true means the assertion passes only when login_success is stored as
        // false, not when the key is merely missing.
        assertFalse(SharedPreferencesUtils.getBoolean(settings, "login_success", true));
        waitFor("the server told", () -> !server.received("/tss/tsmanager/app/logout").isEmpty());
    }

    @Test
    public void tenTapsOnTheTitleOpenTheEnvironmentSwitch() {
        Activity settings = openSettings(logIn("13800000803"));
        // The debug row starts hidden; the clicks on it below open DebugSetting only if the ten
        // taps on the title revealed it.
        assertEquals(View.GONE, settings.findViewById(R.id.llDebug).getVisibility());
        for (int i = 0; i < 10; i++) {
            settings.findViewById(R.id.title).performClick();
        }
        settings.findViewById(R.id.llDebug).performClick();
        Activity debug = next(settings);
        assertTrue(debug instanceof DebugSetting);
        try {
            debug.findViewById(R.id.saas2Simbox).performClick();
            // Choosing SAAS2 stores that environment under KEY_ENVIRONMENT, switches
            // Constants.environment, whose enterprise code is checked here, and returns to login.
            assertEquals(Environment.Companion.getEnvironmentSAAS2SimBox(), SharedPreferencesUtils.getString(debug, "KEY_ENVIRONMENT", ""));
            assertEquals("EA00000484", Constants.environment.getEnterpriseCode());
            assertTrue(next(debug) instanceof LoginActivity);
        } finally {
            // Switches back to the SAAS1 environment, so later tests do not run in SAAS2.
            Constants.environment.switchEnvironment(Environment.Companion.getEnvironmentSAAS1Lansatra(), true);
        }
    }

    @Test
    public void theNetworkCheckReportsEachServer() {
        Activity settings = openSettings(logIn("13800000804"));
        for (int i = 0; i < 10; i++) {
            settings.findViewById(R.id.title).performClick();
        }
        ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network network : cm.getAllNetworks()) {
            shadowOf(cm).setLinkProperties(network, new LinkProperties());
        }
        settings.findViewById(R.id.networkCheck).performClick();
        Activity check = next(settings);
        assertTrue(check instanceof CheckNetWorkActvity);
        check.findViewById(R.id.networkCheck).performClick();
        TextView title = check.findViewById(R.id.check_title);
        // The check has ended once the title reads the check_network string; the result text must
        // then name each of the four hosts listed below.
        waitFor("the check", () -> check.getString(R.string.check_network).equals(title.getText().toString()));
        String result = ((TextView) check.findViewById(R.id.tvResult)).getText().toString();
        for (String host : Arrays.asList("voip-server.example", "download-server.example", "fota-server.example", "platform-server.example")) {
            assertTrue(result, result.contains(host));
        }
        check.findViewById(R.id.userCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) check.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the report on the clipboard, and its first item must include the
        // platform server.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("platform-server.example"));
    }
}
