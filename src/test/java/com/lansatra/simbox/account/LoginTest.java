/*
 * Tests of logging in, with Robolectric driving the real screens against a local server. Each test
 * first seeds an account with addUser, storing the MD5 of PASSWORD. It then drives the login
 * screen, waits until the screen starts its next activity, and checks the shared preferences and
 * the request bodies the server received. The cases are a phone login with the country chosen from
 * the searchable picker, an email login, the tabs shown on home, and a login that must pass the
 * SMS code screen because the server last saw another handset.
 */
package com.lansatra.simbox.account;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lansatra.simbox.R;
import com.lansatra.simbox.util.MD5Util;
import com.lansatra.simbox.util.SharedPreferencesUtils;
import com.lansatra.simbox.view.activity.HomeActivity;
import com.lansatra.simbox.view.activity.VerCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AccountTestBase {

    @Test
    public void logInByPhoneWithACountryPickedFromTheSearchableList() {
        server.addUser("44", "7700900123", MD5Util.MD5(PASSWORD));
        Activity login = loginScreen();
        login.findViewById(R.id.llCountry).performClick();
        // The picker is started for a result, so its request intent is kept here. At 51 it is
        // handed back with receiveResult, because Robolectric does not deliver the picker's result
        // to the login screen by itself.
        ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
        Activity picker = next(login);
        // The country list fills asynchronously; searching before it has at least one row could
        // match nothing.
        waitFor("the countries", () -> {
            RecyclerView all = picker.findViewById(R.id.mRecyclerView);
            return all != null && all.getAdapter() != null && all.getAdapter().getItemCount() > 0;
        });
        picker.findViewById(R.id.waitinput).performClick();
        ((TextView) picker.findViewById(R.id.mSearchView).findViewById(R.id.edSearch)).setText("United K");
        RecyclerView found = picker.findViewById(R.id.mSearchRecyclerView);
        // A RecyclerView creates no child views until it is laid out, so without this
        // getChildAt(0) below would return null.
        layOut(found);
        // Exactly one country must match the partial text "United K".
        assertEquals(1, found.getAdapter().getItemCount());
        found.getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(login).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(visibleTexts(login).contains("+44"));

        logInWith(login, "7700900123", PASSWORD);
        // peek leaves the started intent queued, so getNextStartedActivity on the next line can
        // still take it.
        waitFor("home", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pref("login_success", false));
        // The saved user name is the country code joined to the number: "44" + "7700900123" gives
        // "447700900123".
        assertEquals("447700900123", SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), "user_name", ""));
        // The sipAccount the app sent in its last request to this path must be the same value it
        // saved locally.
        String sipAccount = last("/tss/tsmanager/app/login").getString("sipAccount");
        assertEquals(sipAccount, SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), "login_sip_name", ""));
    }

    @Test
    public void homeOpensAfterLoginWithItsTabs() {
        HomeActivity home = logIn("13800000002");
        assertTrue(visibleTexts(home).containsAll(java.util.Arrays.asList(
                "Calls", "Contacts", "Messages", "Me", "No device yet. Add one to start.")));
    }

    @Test
    public void logInByEmailGoesHome() {
        // An email account is seeded with an empty country code.
        server.addUser("", "ann@example.com", MD5Util.MD5(PASSWORD));
        Activity login = loginScreen();
        login.findViewById(R.id.loginType).performClick();
        // Switching the login type to email hides the country row, so no dial code takes part.
        assertEquals(View.GONE, login.findViewById(R.id.llCountry).getVisibility());
        logInWith(login, "ann@example.com", PASSWORD);
        waitFor("home", () -> shadowOf(login).peekNextStartedActivity() != null);
        HomeActivity home = next(login);
        assertTrue(pref("login_success", false));
        // For an email login the address itself is stored as the user name, with no prefix.
        assertEquals("ann@example.com", SharedPreferencesUtils.getString(home, "user_name", ""));
    }

    @Test
    public void aNewHandsetAsksForTheSmsCodeFirst() throws Exception {
        server.addUser("86", "13800000103", MD5Util.MD5(PASSWORD));
        // This runs before the app logs in, so the server's last login for this number is not from
        // this handset.
        logInFromAnotherHandset("86", "13800000103");
        Activity login = loginScreen();
        logInWith(login, "13800000103", PASSWORD);
        waitFor("the code screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Activity code = next(login);
        assertTrue(code instanceof VerCodeActivity);
        // The code is read from the server's record of the last SMS sent to this number, so no
        // real SMS is needed.
        typeSmsCode(code, server.lastSmsCode("86", "13800000103"));
        waitFor("home", () -> shadowOf(code).peekNextStartedActivity() != null);
        assertTrue(next(code) instanceof HomeActivity);
        assertTrue(pref("login_success", false));
    }

    /**
     * Reads a boolean from the application's shared preferences, returning otherwise when the key
     * is absent.
     */
    static boolean pref(String key, boolean otherwise) {
        return SharedPreferencesUtils.getBoolean(RuntimeEnvironment.getApplication(), key, otherwise);
    }

    /** The user's last login was from another phone: the server keeps that phone's IMEI. */
    static void logInFromAnotherHandset(String countryCode, String phone) throws Exception {
        // The login is posted straight to the server over HttpURLConnection, bypassing the app,
        // with the password as the same MD5 hash the account was seeded with.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/bss/simbox/noauth/UserLogin").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"loginType\":\"PHONE\",\"countryCode\":\"" + countryCode + "\",\"userCode\":\"" + phone
                    + "\",\"password\":\"" + MD5Util.MD5(PASSWORD) + "\",\"imei\":\"869999999999999\"}").getBytes(StandardCharsets.UTF_8));
        }
        // Requiring 200 makes sure the server recorded this login before the test goes on.
        assertEquals(200, c.getResponseCode());
    }
}
