/*
 * Drives the app's start-up flow under Robolectric. Each test starts the launcher, follows the
 * activities it starts with base-class helpers, and asserts which screen comes next. The
 * first-guide flag on the shared DataTransfer singleton picks the branch: cleared, the launcher
 * goes straight to login; left as it is, the intro pages come first. The third test also registers
 * a user on the test server and grants permissions before it logs in through the form.
 */
package com.lansatra.simbox;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.lansatra.simbox.account.AccountTestBase;
import com.lansatra.simbox.bean.DataTransfer;
import com.lansatra.simbox.util.MD5Util;
import com.lansatra.simbox.view.activity.AppGuideActivity;
import com.lansatra.simbox.view.activity.HomeActivity;
import com.lansatra.simbox.view.activity.LoginActivity;
import com.lansatra.simbox.view.activity.PermissionDescriptionActivity;
import com.lansatra.simbox.view.activity.PermissionOperationGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AccountTestBase {

    @Test
    public void launcherReachesLoginWhenNobodyIsLoggedIn() {
        // Clearing the first-guide flag skips the intro pages, so the launcher's next screen must
        // be login.
        DataTransfer.INSTANCE.setFirstGuide(false);
        Activity splash = startLauncher();
        Activity login = next(splash);
        assertTrue(login instanceof LoginActivity);
        // Prints the login screen's texts for inspection only; nothing asserts on them.
        System.out.println("Screen: " + login.getClass().getSimpleName() + " " + visibleTexts(login));
        resume(login);
        // Both activities of the app are paused and stopped, so none is left in the foreground and
        // the application's background flag must then be set.
        controller(splash).pause().stop();
        controller(login).pause().stop();
        assertTrue("a prompt over the screen leaves the app in the background once all stop",
                ((SimboxApp) RuntimeEnvironment.getApplication()).isRunInBackground);
    }

    @Test
    public void firstStartShowsTheIntroOnceThenLogin() {
        // The flag is left as the fresh test state has it, so the intro guide follows the
        // launcher.
        Activity intro = next(startLauncher());
        assertTrue(intro instanceof AppGuideActivity);
        Button next = intro.findViewById(R.id.btnGuideNext);
        String[] pages = intro.getResources().getStringArray(R.array.app_guide_pages);
        // Stops one short of the last page: with 3 pages, pages 0 and 1 are checked and the button
        // is clicked twice, leaving it on the last page with the start label.
        for (int page = 0; page < pages.length - 1; page++) {
            assertEquals(pages[page], ((TextView) intro.findViewById(R.id.tvGuideContent)).getText().toString());
            next.performClick();
        }
        assertEquals(intro.getString(R.string.app_guide_start), next.getText().toString());
        next.performClick();
        assertTrue(next(intro) instanceof LoginActivity);
        // A second launch skips the intro, which shows the intro appears only once.
        assertTrue(next(startLauncher()) instanceof LoginActivity);
    }

    @Test
    public void firstLoginShowsThePermissionGuideAndItsDescriptionThenHome() {
        // The user is stored with the MD5 digest of the test password, while the login form below
        // is given the plain password.
        server.addUser("86", "13800000101", MD5Util.MD5(PASSWORD));
        grantPermissions();
        DataTransfer.INSTANCE.setFirstGuide(false);
        Activity login = next(startLauncher());
        logInWith(login, "13800000101", PASSWORD);
        // Login completes asynchronously, so this waits until the login screen has started its
        // next activity.
        waitFor("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        Activity guide = next(login);
        assertTrue(guide instanceof PermissionOperationGuideActivity);

        // The guide stays open after the description starts, so its title button can still be
        // clicked below.
        guide.findViewById(R.id.tvWhy).performClick();
        Activity description = next(guide);
        assertTrue(description instanceof PermissionDescriptionActivity);
        assertTrue(visibleTexts(description).contains(description.getString(R.string.permission_description)));

        guide.findViewById(R.id.rightTitle).performClick();
        assertTrue(next(guide) instanceof HomeActivity);
        // After reaching home, the first-open flag on the singleton must be cleared.
        assertFalse(DataTransfer.INSTANCE.isFistOpen());
    }
}
