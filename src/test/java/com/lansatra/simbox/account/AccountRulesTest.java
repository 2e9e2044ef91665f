/*
 * Each test drives the login, registration and password screens through AccountTestBase helpers
 * against the server. It then checks the error text shown, which buttons are enabled, and whether
 * a next activity started. A count of requests on a path is taken before an action and compared
 * after it, to prove a client-side check stopped the request.
 */
package com.lansatra.simbox.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lansatra.simbox.R;
import com.lansatra.simbox.util.MD5Util;
import com.lansatra.simbox.view.activity.PasswordActivity;
import com.lansatra.simbox.view.activity.VerCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the account screens hold to and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest extends AccountTestBase {

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() {
        server.addUser("86", "13800000501", MD5Util.MD5(PASSWORD));
        Activity login = loginScreen();
        // "wrong999" has eight characters, inside the length rule, so the request reaches the
        // server and the refusal text is the server's.
        logInWith(login, "13800000501", "wrong999");
        TextView error = login.findViewById(R.id.tvErrorTip);
        waitFor("the refusal", error::isShown);
        assertEquals("wrong account or password", error.getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.edPwd)).getText().toString());
        // getNextStartedActivity consumes the intent; null shows login did not move on.
        assertNull(shadowOf(login).getNextStartedActivity());

        logInWith(login, "13800000599", PASSWORD);
        // waitFor compares the text here because the error view is already shown from the first
        // refusal.
        waitFor("the refusal", () -> "account does not exist".equals(error.getText().toString()));
    }

    @Test
    public void anEmptyFieldKeepsTheButtonOff() {
        Activity login = loginScreen();
        View button = login.findViewById(R.id.login);
        type(login, R.id.edNumber, "13800000502");
        type(login, R.id.edPwd, "");
        assertFalse(button.isEnabled());
        type(login, R.id.edNumber, "");
        type(login, R.id.edPwd, PASSWORD);
        assertFalse(button.isEnabled());
        type(login, R.id.edNumber, "13800000502");
        // The button turns on only when both fields hold text.
        assertTrue(button.isEnabled());

        login.findViewById(R.id.tvRegister).performClick();
        Activity account = next(login);
        type(account, R.id.etPhone, "");
        assertFalse(account.findViewById(R.id.mBtnGetSMSVerification).isEnabled());
    }

    @Test
    public void aBadPhoneNumberGetsNoCode() {
        Activity login = loginScreen();
        login.findViewById(R.id.tvRegister).performClick();
        Activity account = next(login);
        View send = account.findViewById(R.id.mBtnGetSMSVerification);
        type(account, R.id.etPhone, "1234");
        assertFalse(send.isEnabled());
        type(account, R.id.etPhone, "1#2#3");
        // The count before the click and after it shows the malformed number never reached the
        // server; llPhoneError is shown instead.
        int sent = server.received("/bss/app/noauth/GetVerificationCodeBySMS").size();
        send.performClick();
        assertTrue(account.findViewById(R.id.llPhoneError).isShown());
        assertEquals(sent, server.received("/bss/app/noauth/GetVerificationCodeBySMS").size());

        server.addUser("86", "13800000503", MD5Util.MD5(PASSWORD));
        type(account, R.id.etPhone, "13800000503");
        send.performClick();
        // A registered number passes the local checks, and the server's refusal arrives as a
        // toast.
        waitFor("the refusal", () -> "account already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(account).getNextStartedActivity());
    }

    @Test
    public void aWrongSmsCodeIsRefused() {
        Activity login = loginScreen();
        login.findViewById(R.id.tvRegister).performClick();
        Activity account = next(login);
        type(account, R.id.etPhone, "13900000504");
        account.findViewById(R.id.mBtnGetSMSVerification).performClick();
        waitFor("the code screen", () -> shadowOf(account).peekNextStartedActivity() != null);
        Activity code = next(account);
        String sent = server.lastSmsCode("86", "13900000504");
        // The typed code always differs from the one sent: if the server sent "000000", "111111"
        // is typed, else "000000".
        typeSmsCode(code, sent.equals("000000") ? "111111" : "000000");
        TextView error = code.findViewById(R.id.tvErrorTip);
        waitFor("the refusal", () -> "wrong verification code".equals(error.getText().toString()));
        // After the refusal the first code box is emptied.
        assertEquals("", ((TextView) code.findViewById(R.id.vercode1)).getText().toString());
        assertNull(shadowOf(code).getNextStartedActivity());
    }

    @Test
    public void aPasswordHasSixToSixteenCharacters() {
        // The stored password has five characters, so only the client rule can refuse it. The
        // unchanged UserLogin count proves no request was sent.
        server.addUser("86", "13800000505", MD5Util.MD5("abcde"));
        Activity login = loginScreen();
        int tried = server.received("/bss/simbox/noauth/UserLogin").size();
        logInWith(login, "13800000505", "abcde");
        assertEquals(login.getString(R.string.login_pwd_error_regexp), ((TextView) login.findViewById(R.id.tvErrorTip)).getText().toString());
        assertEquals(tried, server.received("/bss/simbox/noauth/UserLogin").size());

        // PasswordActivity is started directly with register-type extras, skipping the SMS steps.
        Activity register = start(new Intent(RuntimeEnvironment.getApplication(), PasswordActivity.class)
                .putExtra(VerCodeActivity.Companion.getTYPE(), VerCodeActivity.Companion.getTYPE_REGISTER())
                .putExtra("countryCode", "86").putExtra("number", "13900000505")
                .putExtra("country", "CN").putExtra("smsCode", "123456"));
        View done = register.findViewById(R.id.mBtnDone);
        type(register, R.id.tvPwd, "abcde");
        assertFalse(done.isEnabled());
        type(register, R.id.tvPwd, "abcdef");
        assertTrue(done.isEnabled());
        // Seventeen characters: one over the limit, so the button goes off again, as it was at
        // five.
        type(register, R.id.tvPwd, "abcdefghijklmnopq");
        assertFalse(done.isEnabled());

        Activity reset = start(new Intent(RuntimeEnvironment.getApplication(), PasswordActivity.class)
                .putExtra(VerCodeActivity.Companion.getTYPE(), VerCodeActivity.Companion.getTYPE_FORGOT_PWD())
                .putExtra("countryCode", "86").putExtra("number", "13800000505").putExtra("smsCode", "123456"));
        type(reset, R.id.tvPwd, "abcdef");
        // The two password fields differ in their last character, so the button stays off.
        type(reset, R.id.tvPwdAgain, "abcdeg");
        assertFalse(reset.findViewById(R.id.mBtnDone).isEnabled());
    }
}
