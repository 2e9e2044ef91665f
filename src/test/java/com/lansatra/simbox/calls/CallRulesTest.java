/*
 * Drives the logged-in home screen against a bound SimBox to check the gates an outgoing call must
 * pass: the box's package state, a GSM call in progress, the microphone permission, network and
 * SIP registration, an empty number, and whether the SIM row is online and belongs to this
 * account. Each test binds its own box with boundBox and logs in through home(), which waits for
 * SIP registration and reloads services with servicesAgain. It then dials with dial() and watches
 * toasts, dialogs, started activities and the box's records. The last test feeds missed calls and
 * a repeated SIP message to check number formatting and de-duplication in the dialHistory table.
 * DialTest's press, nextCallScreen and calls are reused here.
 */
package com.lansatra.simbox.calls;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.lansatra.simbox.AppTestBase;
import com.lansatra.simbox.R;
import com.lansatra.simbox.bean.DataTransfer;
import com.lansatra.simbox.business.linphone.SimCallManager;
import com.lansatra.simbox.business.subscription.util.UserSubscriptionUtil;
import com.lansatra.simbox.databases.DBHelper;
import com.lansatra.simbox.util.SipPhoneUtil;
import com.lansatra.simbox.view.activity.CallActivity;
import com.lansatra.simbox.view.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCoreImpl;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.simbox.SimBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The checks a call passes before it reaches the box, the numbers the box reports, and records it sends twice. */
@RunWith(RobolectricTestRunner.class)
public class CallRulesTest extends AppTestBase {
    /**
     * The single SIM's IMSI shared by every test here; box records, the direct checkAndCall map
     * and setCard's row selection are all keyed by it.
     */
    static final String IMSI = "460001234567831";
    /**
     * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000, used to put a package's validity a
     * day behind or ahead of the current clock.
     */
    static final long DAY = 24L * 3600 * 1000;

    @Test
    public void aCallNeedsAValidServiceOnItsBox() {
        String imei = "860000000000301";
        SimBox box = boundBox("13800000301", imei, IMSI, "13900000031");
        HomeActivity home = home("13800000301", imei);

        // With no package marked on the server the dial is refused with the no-subscription
        // dialog; it is dismissed so the next wait cannot match the same stale dialog.
        dial(home, "10086");
        dismissDialogShowing("You have no valid subscription.");

        // A month package that ran out a day ago still counts as no valid subscription, so the
        // same dialog text is expected again.
        server.markPackageValid(imei, "GOODS_MONTH", System.currentTimeMillis() - DAY);
        // servicesAgain follows each server change so the app rereads the package state before the
        // next dial.
        servicesAgain(imei);
        dial(home, "10086");
        dismissDialogShowing("You have no valid subscription.");

        // A package that is bought but has no validity gets a different refusal, the
        // user_has_not_active_goods string; assertNoCallScreen then checks that no started intent
        // targeted CallActivity.
        server.markPackageBought(imei, "GOODS_MONTH");
        servicesAgain(imei);
        dial(home, "10086");
        dismissDialogShowing(home.getString(R.string.user_has_not_active_goods));
        assertNoCallScreen();

        // Only validity running to a day ahead lets the dial reach CallActivity; Robolectric does
        // not launch the requested screen itself, so start() runs it before the box can log the
        // call record.
        server.markPackageValid(imei, "GOODS_YEAR", System.currentTimeMillis() + DAY);
        servicesAgain(imei);
        dial(home, "10086");
        start(DialTest.nextCallScreen());
        waitFor("the call", () -> box.records().contains("call " + IMSI + " 10086"));
    }

    @Test
    public void aCallIsRefusedWithoutMicrophoneDuringAPhoneCallOrOffline() {
        String imei = "860000000000302";
        SimBox box = boundBox("13800000302", imei, IMSI, "13900000031");
        server.markPackageValid(imei, "GOODS_MONTH", System.currentTimeMillis() + DAY);
        HomeActivity home = home("13800000302", imei);
        Application app = RuntimeEnvironment.getApplication();

        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // An off-hook call state means a GSM call is in progress; the dial is refused with a toast
        // and the typed number is kept in the field, which allows the later taps of callButton
        // without retyping.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        dial(home, "10086");
        waitForToast(home.getString(R.string.dialing_page_gsm_calling));
        assertEquals("10086", ((EditText) home.findViewById(R.id.edOutGoingNum)).getText().toString());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);

        // With RECORD_AUDIO denied, tapping call requests the permission instead of dialling; the
        // last request's permission list is checked, and grantPermissions restores it for the
        // following steps.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        tap(home.findViewById(R.id.callButton));
        waitFor("the request for the microphone", () -> shadowOf(home).getLastRequestedPermission() != null);
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        grantPermissions();

        // The active network is saved before being cleared so it can be put back later; the
        // broadcast with EXTRA_NO_CONNECTIVITY is what tells the app, because only the shadow
        // state changed.
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        // Waiting for the SIP state to leave 2 makes sure the tap below is refused for being
        // offline; the box must log no call at all.
        waitFor("SIP unregistered", () -> SipPhoneUtil.getCurrentLinphoneState() != 2);
        tap(home.findViewById(R.id.callButton));
        waitForToast(home.getString(R.string.message_without_net));
        assertNoCallScreen();
        assertTrue(calls(box).isEmpty());

        // checkAndCall is called directly with a map that holds an IMSI but no number key, a case
        // the dial panel cannot produce; its observable emits a single false and the latest toast
        // is message_null_number.
        HashMap<String, String> noNumber = new HashMap<>();
        noNumber.put("phone_imsi", IMSI);
        shadowOf(network).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // SIP registration is awaited again so this check does not run while the app is still
        // offline.
        waitFor("SIP registration", () -> SipPhoneUtil.getCurrentLinphoneState() == 2);
        List<Boolean> result = new ArrayList<>();
        SimCallManager.INSTANCE.checkAndCall(home, noNumber).subscribe(result::add);
        waitFor("the check", () -> !result.isEmpty());
        assertEquals(Arrays.asList(false), result);
        assertEquals(home.getString(R.string.message_null_number), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCallScreenDialsOnlyAnOnlineSimOfThisAccount() {
        String imei = "860000000000303";
        SimBox box = boundBox("13800000303", imei, IMSI, "13900000031");
        server.markPackageValid(imei, "GOODS_MONTH", System.currentTimeMillis() + DAY);
        HomeActivity home = home("13800000303", imei);

        // LinkedHashMap keeps the order: first an offline SIM (onLine 0), then a csUserCode that
        // is another account's number; each change is undone before the next, so only one rule
        // fails at a time.
        Map<String, String> refusals = new LinkedHashMap<>();
        refusals.put("onLine", "0");
        refusals.put("csUserCode", "8613999999999");
        for (Map.Entry<String, String> refusal : refusals.entrySet()) {
            // The current column value is read before it is overwritten so it can be written back
            // after the refusal.
            String kept = card(refusal.getKey());
            setCard(refusal.getKey(), refusal.getValue());
            dial(home, "10010");
            // Here the call screen is opened; the refusal comes from CallActivity itself, which
            // shows the matching toast and sets its status to END.
            CallActivity call = start(DialTest.nextCallScreen());
            waitForToast(refusal.getKey().equals("onLine") ? home.getString(R.string.dialing_page_sim_off_line)
                    : home.getString(R.string.dialing_page_sim_belong_else));
            assertEquals(CallActivity.Status.INSTANCE.getEND(), call.getStatus());
            setCard(refusal.getKey(), kept);
            // Three seconds of main-looper time let the ended call screen close before the next
            // dial.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        // Neither refused attempt reached the box; with both columns restored, the same number
        // then goes through.
        assertTrue(calls(box).isEmpty());
        dial(home, "10010");
        start(DialTest.nextCallScreen());
        waitFor("the call", () -> box.records().contains("call " + IMSI + " 10010"));
    }

    @Test
    public void theBoxsNumbersLoseTheirCountryCodeAndARecordSentTwiceIsKeptOnce() {
        String imei = "860000000000304";
        SimBox box = boundBox("13800000304", imei, IMSI, "13900000031");
        HomeActivity home = home("13800000304", imei);
        // Three missed calls in different formats: +8613700000041 is shown as 13700000041 and
        // +85261234567 as 61234567, while +12025550123 is shown unchanged with its plus.
        box.missedCall(IMSI, "+8613700000041");
        box.missedCall(IMSI, "+85261234567");
        box.missedCall(IMSI, "+12025550123");
        waitFor("the calls", () -> shown(home).containsAll(Arrays.asList("13700000041", "61234567", "+12025550123")));

        // Headers of a SIP message as the box sends one; the same map and body are delivered twice
        // below.
        Map<String, String> headers = new HashMap<>();
        headers.put("X-phone_num", "13700000042");
        headers.put("X-phone_imsi", IMSI);
        headers.put("X-phone_cmd", "system");
        headers.put("X-phone_token", "777000");
        // The body carries the call time as the current millisecond inside a string, with an empty
        // msg field.
        String missed = "{\"code\":\"14660001\",\"phone_num\":\"13700000042\",\"msg\":\"\",\"time\":\"" + System.currentTimeMillis() + "\"}";
        // The first SIM's SIP code addresses the message, and it is handed to every registered
        // core.
        String sipCode = DataTransfer.INSTANCE.getSims().get(0).get("sipCode");
        // Two identical deliveries; the wait passes on the second round too, because the number is
        // already shown after the first.
        for (int i = 0; i < 2; i++) {
            for (LinphoneCoreImpl core : LinphoneCoreImpl.registered()) core.receiveMessage(sipCode, missed, headers);
            waitFor("the missed call", () -> shown(home).contains("13700000042"));
        }
        // Only one dialHistory row remains, and its startTime cast to integer is within the last
        // 600,000 ms (ten minutes), so the time was stored in milliseconds rather than seconds.
        assertEquals(1, rows("select * from dialHistory where number='13700000042'"));
        assertEquals("stored as the call's millisecond", 1, rows("select * from dialHistory where number='13700000042'"
                + " and cast(startTime as integer) > " + (System.currentTimeMillis() - 600_000)));
    }

    /** Logs in as the user of the bound box, registered with SIP and with the box's services loaded. */
    static HomeActivity home(String phone, String imei) {
        // Logs in with one SIM and waits for SIP state 2, which the tests treat as registered,
        // before the services push.
        HomeActivity home = logInWithBox(phone, 1);
        waitFor("SIP registration", () -> SipPhoneUtil.getCurrentLinphoneState() == 2);
        servicesAgain(imei);
        return home;
    }

    /** The server says the box is online: the app loads its devices and their services again. */
    static void servicesAgain(String imei) {
        // The QueryMemberShip request count is taken before the push so the wait can demand a new
        // request; a service list that is already non-empty would otherwise let the wait pass on
        // old data.
        int asked = server.received("/bss/dsds/orderRelation/QueryMemberShip").size();
        SimBox.serverPush("14660005", "{\"imei\":\"" + imei + "\"}");
        waitFor("the box's services", () -> server.received("/bss/dsds/orderRelation/QueryMemberShip").size() > asked
                && !UserSubscriptionUtil.getUserServicesData().isEmpty());
        // A further 200 ms of main-looper time lets UI updates posted by the reload run before the
        // caller dials.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static void dial(HomeActivity home, String number) {
        // The show control is tapped only when the panel is hidden; the field is then cleared so a
        // number from an earlier dial cannot prefix the new one.
        if (!home.findViewById(R.id.rlDialingPanel).isShown()) tap(home.findViewById(R.id.dialingPanelShow));
        ((EditText) home.findViewById(R.id.edOutGoingNum)).setText("");
        DialTest.press(home, number);
        tap(home.findViewById(R.id.callButton));
    }

    static void assertNoCallScreen() {
        android.content.Intent started;
        // Drains every started intent and fails on any aimed at CallActivity; an intent without a
        // component is compared as an empty class name. The queue is emptied as a side effect, so
        // a later nextCallScreen sees only new starts.
        while ((started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertFalse(started.toString(), CallActivity.class.getName().equals(started.getComponent() == null ? "" : started.getComponent().getClassName()));
        }
    }

    static void waitForToast(String text) {
        // Only the latest toast is compared, so a matching toast that was followed by another one
        // does not satisfy the wait.
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void dismissDialogShowing(String text) {
        // Waits until the latest dialog is showing and one of the visible texts in its window
        // equals the given text, then dismisses that dialog.
        waitFor("the dialog " + text, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        ShadowDialog.getLatestDialog().dismiss();
    }

    static String card(String column) {
        // Reads the column from the first cardInfo row; the tests here bind a single SIM, so that
        // is the row for IMSI. The column name goes into the SQL as given.
        android.database.Cursor c = DBHelper.getInstance(RuntimeEnvironment.getApplication()).querySQL("select " + column + " from cardInfo");
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    /** The app's copy of the SIM as the server would report it changed. */
    static void setCard(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // Updates only the cardInfo row whose imsi equals IMSI.
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).updateTable("cardInfo", values, "imsi=?", new String[]{IMSI});
    }

    static int rows(String sql) {
        // Counts the rows a raw query returns, closing the cursor before returning the count.
        android.database.Cursor c = DBHelper.getInstance(RuntimeEnvironment.getApplication()).querySQL(sql);
        int n = c.getCount();
        c.close();
        return n;
    }

    static List<String> calls(SimBox box) {
        // Delegates to DialTest.calls, so the result leaves out the 'command ' records and keeps
        // the order of the rest.
        return DialTest.calls(box);
    }
}
