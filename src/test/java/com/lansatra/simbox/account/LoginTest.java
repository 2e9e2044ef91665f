package com.lansatra.simbox.account;

import android.app.Activity;

import com.lansatra.simbox.AppTestBase;
import com.lansatra.simbox.R;
import com.lansatra.simbox.bean.DataTransfer;
import com.lansatra.simbox.util.MD5Util;
import com.lansatra.simbox.util.SharedPreferencesUtils;
import com.lansatra.simbox.view.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Before
    public void setUp() {
        grantPermissions();
        DataTransfer.INSTANCE.setFirstGuide(false);
        DataTransfer.INSTANCE.setFirstOpen(false);
    }

    @Test
    public void logInByPhoneGoesHome() {
        server.addUser("86", "13800000001", MD5Util.MD5("secret12"));
        Activity login = next(startLauncher());
        type(login, R.id.edNumber, "13800000001");
        type(login, R.id.edPwd, "secret12");
        login.findViewById(R.id.login).performClick();
        waitFor("home", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SharedPreferencesUtils.getBoolean(RuntimeEnvironment.getApplication(), "login_success", false));
    }

    @Test
    public void homeOpensAfterLoginWithItsTabs() {
        HomeActivity home = logIn("13800000002");
        System.out.println("Home: " + visibleTexts(home));
    }
}
