/*
 * Robolectric tests that make a simulated box send calls, SMS and commands, and let the server
 * push notices, to the logged-in app. Each test then checks the notifications the app posts, found
 * by their content title or by id, and what tapping them opens. Every test first binds a box with
 * boundBox and waits in registered for SIP state 2, because the box's events and the checks come
 * after that. tap sends a notification's PendingIntent and returns the next activity started, and
 * badge reads the last badge count the app broadcast.
 */
package com.lansatra.simbox.notify;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.lansatra.simbox.AppTestBase;
import com.lansatra.simbox.R;
import com.lansatra.simbox.bean.DataTransfer;
import com.lansatra.simbox.util.SipPhoneUtil;
import com.lansatra.simbox.view.activity.FirmwareUpdateActivity;
import com.lansatra.simbox.view.activity.HomeActivity;
import com.lansatra.simbox.view.activity.PermissionOperationGuideActivity;
import com.lansatra.simbox.view.activity.UserServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCoreImpl;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.simbox.SimBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notifications the app posts for calls, SMS, its SIP service, the box, the service and auto start, and their taps. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest extends AppTestBase {
    /**
     * Every test binds its box with this IMSI and addresses its calls and SMS to it, so the events
     * reach the SIM that was bound.
     */
    static final String IMSI = "460001234567851";

    @Test
    public void missedCallsAreCountedPerNumberAndTheirTapOpensTheCallHistory() {
        SimBox box = boundBox("13800000501", "860000000000501", IMSI, "13900000051");
        HomeActivity home = registered("13800000501");
        box.missedCall(IMSI, "13700000051");
        // posted searches by content title, so this waits for a notification whose title is the
        // caller's number.
        waitFor("the notification", () -> posted("13700000051") != null);
        assertEquals(home.getString(R.string.dialing_history_unread), text(posted("13700000051")));
        assertEquals("a missed call is heard and shown", NotificationManager.IMPORTANCE_HIGH,
                manager().getNotificationChannel(posted("13700000051").getChannelId()).getImportance());
        // A second call from the same number changes the existing notification: its text becomes
        // the count "2", and all(...) still finds exactly one.
        box.missedCall(IMSI, "13700000051");
        waitFor("the second call", () -> text(posted("13700000051")).equals(home.getString(R.string.notification_miss_call, "2")));
        assertEquals(1, all("13700000051").size());

        Intent opened = tap(posted("13700000051"));
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("GoToHistory", false));
        // After the tap, no notification with the caller's number as its title remains.
        assertNull(posted("13700000051"));
    }

    @Test
    public void anSmsIsNotifiedAndItsTapOpensTheMessages() {
        SimBox box = boundBox("13800000502", "860000000000502", IMSI, "13900000051");
        registered("13800000502");
        box.sms(IMSI, "13700000052", "See you at eight");
        waitFor("the notification", () -> posted("13700000052") != null);
        assertEquals("See you at eight", text(posted("13700000052")));
        Intent opened = tap(posted("13700000052"));
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("GoToChat", false));
    }

    @Test
    public void theSipServiceShowsItsStateAndLeadsBackToTheApp() {
        boundBox("13800000503", "860000000000503", IMSI, "13900000051");
        HomeActivity home = registered("13800000503");
        // The SIP service's notification is read by its id, 1, with no waiting, since registered
        // has already seen state 2.
        Notification sip = shadowOf(manager()).getNotification(1);
        assertEquals(home.getString(R.string.status_connected), text(sip));
        Intent opened = tap(sip);
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aNewFirmwareOfTheBoxIsNotifiedAndOpensItsUpdate() {
        String imei = "860000000000504";
        boundBox("13800000504", imei, IMSI, "13900000051");
        registered("13800000504");
        // These headers and the JSON body are delivered as an incoming SIP message on every
        // registered core, from the sipCode of the first bound SIM.
        Map<String, String> headers = new HashMap<>();
        headers.put("X-phone_num", "0000");
        headers.put("X-phone_imsi", "0000");
        headers.put("X-phone_cmd", "system");
        headers.put("X-phone_token", "504001");
        String check = "{\"code\":\"11660019\",\"imei\":\"" + imei + "\",\"fota_version\":\"1.1\",\"runtime_version\":\"1.0\",\"download\":false}";
        for (LinphoneCoreImpl core : LinphoneCoreImpl.registered()) {
            core.receiveMessage(DataTransfer.INSTANCE.getSims().get(0).get("sipCode"), check, headers);
        }
        // The firmware notice is looked up by id 504. Its text is expected to carry "0504", the
        // last four digits of the IMEI.
        waitFor("the notification", () -> shadowOf(manager()).getNotification(504) != null);
        Notification firmware = shadowOf(manager()).getNotification(504);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.firm_version_update_notification, "0504"), text(firmware));
        Intent opened = shadowOf(firmware.contentIntent).getSavedIntent();
        assertEquals(FirmwareUpdateActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(imei, opened.getStringExtra("imei"));
        assertEquals("1.1", opened.getStringExtra("newVersion"));
    }

    @Test
    public void aServiceRunningOutIsNotifiedAndOpensTheServices() {
        String imei = "860000000000505";
        boundBox("13800000505", imei, IMSI, "13900000051");
        registered("13800000505");
        // The push names the bound box's IMEI as baseImei, and the service notice is expected
        // under id 1001.
        SimBox.serverPush("14660013", "{\"status\":\"1\",\"baseImei\":\"" + imei + "\",\"offerInstId\":\"1\"}");
        waitFor("the notification", () -> shadowOf(manager()).getNotification(1001) != null);
        Intent opened = shadowOf(shadowOf(manager()).getNotification(1001).contentIntent).getSavedIntent();
        assertEquals(UserServiceActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void anAppThatWasNotRunningForAnHourGetsTheAutoStartTipThreeDaysApartAtMostThreeTimes() {
        boundBox("13800000506", "860000000000506", IMSI, "13900000051");
        registered("13800000506");
        String title = RuntimeEnvironment.getApplication().getString(R.string.auto_launch_tips_title);
        // The expected total of tips after each check. The first check shows a tip and the second
        // adds none, as the last tip is recent. For the third to fifth checks the last tip is set
        // 4 days back: the third and fourth each add one, and the fifth stays at 3.
        int[] tips = {1, 1, 2, 3, 3};
        for (int i = 0; i < tips.length; i++) {
            if (i >= 2) lastTipDaysAgo(4);
            // Two hours pass before each check, more than the one hour of not running that the tip
            // needs.
            ShadowSystemClock.advanceBy(Duration.ofHours(2));
            registerAgain();
            // Each check waits for registration again before it counts the tips.
            waitFor("the registration", () -> SipPhoneUtil.getCurrentLinphoneState() == 2);
            assertEquals("tips after " + (i + 1) + " checks", tips[i], all(title).size());
        }
        Notification tip = all(title).get(0);
        assertEquals(PermissionOperationGuideActivity.class.getName(), shadowOf(tip.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theLauncherBadgeCountsUnreadCallsAndMessages() {
        SimBox box = boundBox("13800000507", "860000000000507", IMSI, "13900000051");
        registered("13800000507");
        box.missedCall(IMSI, "13700000057");
        box.sms(IMSI, "13700000058", "hello");
        waitFor("both notifications", () -> posted("13700000057") != null && posted("13700000058") != null);
        start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        runStartedServices();
        // Three is expected: the missed call, the SMS and the notice of the call.
        waitFor("the badge: the call, the SMS and the notice of the call", () -> badge() == 3);
    }

    /** Logs in as the user of the bound box and waits until the app is registered with SIP. */
    static HomeActivity registered(String phone) {
        HomeActivity home = logInWithBox(phone, 1);
        waitFor("SIP registration", () -> SipPhoneUtil.getCurrentLinphoneState() == 2);
        return home;
    }

    /** The SIP account registers once more, as it does whenever its registration is refreshed. */
    static void registerAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // A broadcast of lost connectivity drops the registration. The wait for a state other than
        // 2 makes sure the next wait for 2 sees a new registration, not the old one.
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION).putExtra(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        waitFor("SIP unregistered", () -> SipPhoneUtil.getCurrentLinphoneState() != 2);
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The auto-start tip was last shown so many days ago. */
    static void lastTipDaysAgo(int days) {
        // The days are multiplied in long to avoid int overflow: 4 days is 4 × 86,400,000 =
        // 345,600,000 ms. commit writes at once, so the value is stored before the next check
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfos", Context.MODE_PRIVATE).edit()
                .putLong("TIPS_CLICK_PERMISSION_LAUNCH_AUTO_TIME", System.currentTimeMillis() - days * 24L * 3600 * 1000).commit();
    }

    static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Collects every posted notification whose content title matches exactly. Notifications
     * without a title are skipped.
     */
    static List<Notification> all(String title) {
        List<Notification> found = new ArrayList<>();
        for (Notification n : shadowOf(manager()).getAllNotifications()) {
            CharSequence t = shadowOf(n).getContentTitle();
            if (t != null && title.equals(t.toString())) found.add(n);
        }
        return found;
    }

    static Notification posted(String title) {
        List<Notification> found = all(title);
        // Returns the first match, or null when there is none.
        return found.isEmpty() ? null : found.get(0);
    }

    static String text(Notification n) {
        // A null notification gives "", so the waitFor conditions that call equals on this result
        // don't throw while nothing is posted yet.
        return n == null ? "" : String.valueOf(shadowOf(n).getContentText());
    }

    /** The user taps the notification: its intent is sent, and what it opens is returned. */
    static Intent tap(Notification n) {
        try {
            n.contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            // A cancelled PendingIntent fails the test instead of being ignored.
            throw new AssertionError(e);
        }
        idle();
        // The activity that was started is taken from the shadow application only after idle() has
        // been called.
        Intent opened = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A tap that starts no activity fails here.
        assertNotNull("the tap opens a screen", opened);
        return opened;
    }

    static int badge() {
        idle();
        // Stays -1 when the app has broadcast no badge update.
        int count = -1;
        for (Intent sent : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents().toArray(new Intent[0])) {
            // The loop keeps overwriting the count, so the last badge broadcast sent decides the
            // result.
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) count = sent.getIntExtra("badge_count", -1);
        }
        return count;
    }
}
