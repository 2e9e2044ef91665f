/*
 * A registration runs end to end from the login screen: phone number, SMS code screen, password,
 * home, and then the screen for adding a box. Along the way it checks the resend countdown on the
 * code screen. Time is advanced on the main looper rather than waited out, and the resend is
 * counted in the server's received requests.
 */
package com.lansatra.simbox.account;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.lansatra.simbox.R;
import com.lansatra.simbox.view.activity.AccountOperateActivity;
import com.lansatra.simbox.view.activity.BeginAddDeviceActivity;
import com.lansatra.simbox.view.activity.HomeActivity;
import com.lansatra.simbox.view.activity.PasswordActivity;
import com.lansatra.simbox.view.activity.VerCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AccountTestBase {

    @Test
    public void registerThenGoHomeAndToAddingTheBox() {
        Activity login = loginScreen();
        login.findViewById(R.id.tvRegister).performClick();
        Activity account = next(login);
        assertTrue(account instanceof AccountOperateActivity);
        // The country is filled in asynchronously; +86 must appear before the number is typed.
        waitFor("the country", () -> visibleTexts(account).contains("+86"));
        type(account, R.id.etPhone, "13900000301");
        account.findViewById(R.id.mBtnGetSMSVerification).performClick();
        waitFor("the code screen", () -> shadowOf(account).peekNextStartedActivity() != null);
        Activity code = next(account);
        assertTrue(code instanceof VerCodeActivity);

        TextView resend = code.findViewById(R.id.tvGetCode);
        // Resend stays disabled right after a code is sent; advancing the main looper clock by 60
        // seconds lets the countdown end without real waiting.
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(resend.isEnabled());
        assertEquals(code.getString(R.string.vercode_get), resend.getText().toString());
        // The SMS requests are counted first, so that exactly one more is expected after the
        // resend.
        int sent = server.received("/bss/app/noauth/GetVerificationCodeBySMS").size();
        resend.performClick();
        // Resend turns disabled again once the new code is requested, which marks the countdown
        // restarting.
        waitFor("a new code", () -> !resend.isEnabled());
        assertEquals(sent + 1, server.received("/bss/app/noauth/GetVerificationCodeBySMS").size());
        // The last code the server sent is the one from the resend, so that is the one typed.
        typeSmsCode(code, server.lastSmsCode("86", "13900000301"));
        waitFor("the password screen", () -> shadowOf(code).peekNextStartedActivity() != null);
        Activity password = next(code);
        assertTrue(password instanceof PasswordActivity);

        // Registration fills only the first password field, where the reset helper fills both.
        type(password, R.id.tvPwd, "abc123");
        password.findViewById(R.id.mBtnDone).performClick();
        waitFor("home", () -> shadowOf(password).peekNextStartedActivity() != null);
        HomeActivity home = next(password);
        // Home opened after registration starts the add-box screen by itself.
        assertTrue(next(home) instanceof BeginAddDeviceActivity);
    }
}
