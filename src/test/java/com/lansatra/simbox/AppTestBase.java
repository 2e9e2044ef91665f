package com.lansatra.simbox;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansatra.simbox.bean.DataTransfer;
import com.lansatra.simbox.business.subscription.util.UserSubscriptionUtil;
import com.lansatra.simbox.linphone.LinphoneManager;
import com.lansatra.simbox.util.SimboxNotificationManager;
import com.lansatra.simbox.util.SipPhoneUtil;
import com.lansatra.simbox.util.MD5Util;
import com.lansatra.simbox.view.activity.HomeActivity;
import com.ixvonia.sdk.UKSDKManager;
import com.ixvonia.sdk.user.simbox.SBLocalUserInfo;
import com.ixvonia.sdk.user.simbox.SBUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;
import standin.simbox.SimBox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the BSS/TSS stand-in once and points the app's environment at it (simbox.server) before
 * Robolectric creates SimboxApp from the manifest.
 */
public abstract class AppTestBase {
    /**
     * Static, so one server serves every test class in the JVM.
     */
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // Only the first test class starts the server; later ones reuse it and its property.
        if (server == null) {
            server = new StandInServer();
            // Port 0 lets the system pick a free port, which url() then reports.
            server.start(0);
            // Set before the app exists, so its first request already goes to this server.
            System.setProperty("simbox.server", server.url());
            // As on a device, so Retrofit hands its callbacks to the main looper.
            System.setProperty("java.vm.name", "Dalvik");
        }
    }

    /** A fresh install: the user that the app's and the SDK's singletons kept from an earlier test is gone, as its preferences are. */
    @Before
    public void forgetCachedUser() {
        // Both singletons outlive a single test in the JVM, so each one is reset here.
        DataTransfer.INSTANCE.setUserInfo(new DataTransfer.UserInfo());
        SBUserManager.INSTANCE.setUserInfo(new SBLocalUserInfo());
    }

    /** The permissions the app asks for at the start, granted as a user would. */
    protected static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // A fixed IMEI gives the tests a known device id.
        shadowOf(tm).setDeviceId(HANDSET_IMEI);
    }

    protected static final String HANDSET_IMEI = "861234567890123";

    /** Types into the view with the given id and returns it. */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Runs what is queued on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work that comes back from other threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // A 30 s limit in wall-clock time, because the awaited work runs on real threads.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Each round runs what other threads posted to the main looper, then sleeps 20 ms.
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag. The loop still runs until the condition holds or
                // time runs out.
                Thread.currentThread().interrupt();
            }
        }
        // A last idle runs what was posted along with the result that met the condition.
        idle();
    }

    /** The launcher activity as the manifest names it, created and resumed. */
    protected static Activity startLauncher() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(launch);
    }

    /** Creates and resumes the activity an intent names, as the system would start it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) {
        try {
            // The class is loaded from the component name, so any activity the app names can be
            // started.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, postCreate, resume and visible.
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            // Kept so that resume, controller and the teardown can reach it.
            CONTROLLERS.put(controller.get(), controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Keyed by activity instance and cleared after every test.
     */
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    /** A started activity comes to the front again, as when the screen it opened has closed. */
    protected static void resume(Activity activity) {
        // Throws NullPointerException for an activity that was not started through start.
        CONTROLLERS.get(activity).pause().resume();
        idle();
    }

    /** The controller of a started activity, to take it through its lifecycle as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> controller(T activity) {
        return (ActivityController<T>) CONTROLLERS.get(activity);
    }

    /** The next activity the given one started, started in its turn. */
    protected static <T extends Activity> T next(Activity from) {
        // getNextStartedActivity takes the intent off the queue, so each one is started once.
        // waitFor uses peek so the intent stays for this call.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started from " + from, intent != null);
        return start(intent);
    }

    /**
     * Logs in through the login screen as a user the server knows (password "secret12"), with the
     * intro and the permission guide already seen, and returns the home screen.
     */
    protected static HomeActivity logIn(String phone) {
        server.addUser("86", phone, MD5Util.MD5(PASSWORD));
        grantPermissions();
        // Both flags are off, so the launcher goes straight to login, past the intro and the
        // permission guide.
        DataTransfer.INSTANCE.setFirstGuide(false);
        DataTransfer.INSTANCE.setFirstOpen(false);
        Activity login = next(startLauncher());
        type(login, R.id.edNumber, phone);
        type(login, R.id.edPwd, PASSWORD);
        login.findViewById(R.id.login).performClick();
        waitFor("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        HomeActivity home = next(login);
        // Robolectric does not create the services the home screen asked for, so they are run
        // here.
        runStartedServices();
        return home;
    }

    protected static final String PASSWORD = "secret12";

    /**
     * A user (phone, password PASSWORD) with the box imei already bound and its SIMs (imsi, number
     * pairs) in the user's use, and the SIM-box stand-in answering at the box's SIP account.
     */
    protected static SimBox boundBox(String phone, String imei, String... imsiAndNumber) {
        server.addUser("86", phone, MD5Util.MD5(PASSWORD));
        // Values are read in pairs, and an odd trailing value is dropped. For example, 3 values
        // give 1 card.
        StandInServer.Card[] cards = new StandInServer.Card[imsiAndNumber.length / 2];
        for (int i = 0; i < cards.length; i++) {
            cards[i] = new StandInServer.Card(imsiAndNumber[2 * i], imsiAndNumber[2 * i + 1]);
        }
        server.addBox(imei, "123456", cards);
        SimBox box = new SimBox(server.bindBox(imei, "86", phone), imei);
        for (int i = 0; i < cards.length; i++) {
            // Card i goes in slot i, named SIM1, SIM2 and so on in order.
            box.addCard(imsiAndNumber[2 * i], imsiAndNumber[2 * i + 1], i, "SIM" + (i + 1));
        }
        return box;
    }

    /** Logs in (see logIn) as the user of boundBox and waits until the home screen lists the box's SIMs. */
    protected static HomeActivity logInWithBox(String phone, int sims) {
        HomeActivity home = logIn(phone);
        // The count must match the cards given to boundBox, or this times out.
        waitFor("the SIMs", () -> DataTransfer.INSTANCE.getSims().size() == sims);
        return home;
    }

    @After
    public void removeStandIns() {
        SimBox.removeAll();
        LinphoneManager.destroy();
        // Closes every activity the test left open. One the app already finished may throw.
        for (ActivityController<?> controller : CONTROLLERS.values()) {
            try {
                controller.close();
            } catch (RuntimeException e) {
                // a screen already closed by the app
            }
        }
        CONTROLLERS.clear();
        DataTransfer.INSTANCE.clearDevicesAndSims();
        // Static and singleton state lives as long as the JVM, so it is reset for the next test.
        SipPhoneUtil.LinphoneState = SipPhoneUtil.REGISTION_NOT_CONNECTED;
        UserSubscriptionUtil.INSTANCE.getBoxSubscriptions().clear();
        UKSDKManager.INSTANCE.getAccessManager().quit();
        SimboxNotificationManager.INSTANCE.cancelAll();
    }

    /** Creates and starts each service the app asked the system to start, as the system would. */
    @SuppressWarnings("unchecked")
    protected static void runStartedServices() {
        Intent intent;
        // Drains the queue. A service that one of these starts is started in turn, since idle runs
        // before the next poll.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                // startCommand(0, 1) means no flags and start id 1.
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** A finger's tap: only on a view the user can see and tap. */
    protected static void tap(View view) {
        // Unlike performClick alone, this fails on a hidden, disabled or unclickable view.
        assertTrue(view + " can be tapped", view.isShown() && view.isEnabled() && view.isClickable());
        view.performClick();
        idle();
    }

    /** The texts the screen shows once its next frames are drawn (lists lay out their rows then). */
    protected static List<String> shown(Activity activity) {
        // 500 ms of looper time lets posted layout passes run before the texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return visibleTexts(activity);
    }

    /** The texts the screen shows, in view order. */
    protected static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The texts a view shows, in view order. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // INVISIBLE and GONE both stop the walk, so a hidden group hides all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are left out.
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
