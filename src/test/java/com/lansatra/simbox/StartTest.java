package com.lansatra.simbox;

import android.app.Activity;

import com.lansatra.simbox.bean.DataTransfer;
import com.lansatra.simbox.view.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void launcherReachesLoginWhenNobodyIsLoggedIn() {
        DataTransfer.INSTANCE.setFirstGuide(false);
        Activity splash = startLauncher();
        Activity login = next(splash);
        assertTrue(login instanceof LoginActivity);
        System.out.println("Screen: " + login.getClass().getSimpleName() + " " + visibleTexts(login));
    }
}
