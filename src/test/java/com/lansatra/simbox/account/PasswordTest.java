/*
 * Tests of the two ways to set a new password: "forgot password" from the login screen and "change
 * password" from settings. Both reach the SMS code screen and then share enterCodeAndNewPassword.
 * That helper types the code the server sent, types the new password into both fields, waits for
 * the reset, and checks that the server got the MD5 of the new password. Each test ends by logging
 * in with the new password to prove it took effect.
 */
package com.lansatra.simbox.account;

import android.app.Activity;

import com.lansatra.simbox.R;
import com.lansatra.simbox.util.MD5Util;
import com.lansatra.simbox.view.activity.HomeActivity;
import com.lansatra.simbox.view.activity.LoginActivity;
import com.lansatra.simbox.view.activity.PasswordActivity;
import com.lansatra.simbox.view.activity.VerCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends AccountTestBase {

    @Test
    public void forgotPasswordSetsANewOneToLogInWith() {
        server.addUser("86", "13800000401", MD5Util.MD5(PASSWORD));
        Activity login = loginScreen();
        login.findViewById(R.id.tvForgotPwd).performClick();
        Activity account = next(login);
        // The forgot-password flow asks only for the phone number before requesting the SMS code.
        type(account, R.id.etPhone, "13800000401");
        account.findViewById(R.id.mBtnGetSMSVerification).performClick();
        waitFor("the code screen", () -> shadowOf(account).peekNextStartedActivity() != null);
        Activity password = enterCodeAndNewPassword(next(account), "13800000401", "fresh789");
        // Both the password and account screens close, returning to the original login screen,
        // which is reused below.
        assertTrue(password.isFinishing());
        assertTrue(account.isFinishing());

        logInWith(login, "13800000401", "fresh789");
        waitFor("home", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(next(login) instanceof HomeActivity);
    }

    @Test
    public void changePasswordLogsOutToLogInAgainWithTheNewOne() {
        HomeActivity home = logIn("13800000402");
        Activity settings = openSettings(home);
        settings.findViewById(R.id.llChangePwd).performClick();
        waitFor("the code screen", () -> shadowOf(settings).peekNextStartedActivity() != null);
        Activity password = enterCodeAndNewPassword(next(settings), "13800000402", "other456");
        // After a change the password screen itself starts the login screen, so the user must log
        // in again.
        waitFor("the login screen", () -> shadowOf(password).peekNextStartedActivity() != null);
        Activity login = next(password);
        assertTrue(login instanceof LoginActivity);

        logInWith(login, "13800000402", PASSWORD);
        // The old password must be refused, shown by the error tip, before the new one is tried.
        waitFor("refusal", () -> login.findViewById(R.id.tvErrorTip).isShown());
        logInWith(login, "13800000402", "other456");
        waitFor("home", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(next(login) instanceof HomeActivity);
    }

    /** On the code screen: the code the server sent, then the new password twice. Returns the password screen. */
    private static Activity enterCodeAndNewPassword(Activity code, String phone, String newPassword) {
        assertTrue(code instanceof VerCodeActivity);
        // The code is looked up under country code "86", so the helper only suits accounts seeded
        // with that code.
        typeSmsCode(code, server.lastSmsCode("86", phone));
        waitFor("the password screen", () -> shadowOf(code).peekNextStartedActivity() != null);
        Activity password = next(code);
        assertTrue(password instanceof PasswordActivity);
        type(password, R.id.tvPwd, newPassword);
        type(password, R.id.tvPwdAgain, newPassword);
        password.findViewById(R.id.mBtnDone).performClick();
        // The reset request completes asynchronously; the screen finishing marks that it returned.
        waitFor("the reset", () -> password.isFinishing());
        // The server must receive the MD5 hash of the new password, not the plain text.
        assertEquals(MD5Util.MD5(newPassword), last("/bss/dsds/noauth/ResetPWDFromDSDS").getString("newPWD"));
        return password;
    }
}
