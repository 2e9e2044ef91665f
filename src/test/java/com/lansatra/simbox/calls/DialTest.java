/*
 * Exercises outgoing and incoming calls end to end under Robolectric: a SimBox bound to the test
 * account records what it is asked to do ('call', 'dtmf', 'sms', 'hangup', 'answered'), while taps
 * drive the home screen, CallActivity and the floating call button. Each test binds a box and logs
 * in through homeWithService, which waits for SIP registration and then pushes so the box's
 * services load. Calls are followed by catching the CallActivity intent with nextCallScreen and
 * starting it. press turns digits into key touches through KEY_ORDER and KEYS, and calls filters
 * the box log to call and SMS records; CallRulesTest reuses these helpers.
 */
package com.lansatra.simbox.calls;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lansatra.simbox.AppTestBase;
import com.lansatra.simbox.R;
import com.lansatra.simbox.business.subscription.util.UserSubscriptionUtil;
import com.lansatra.simbox.linphone.LinphoneManager;
import com.lansatra.simbox.util.SipPhoneUtil;
import com.lansatra.simbox.view.activity.CallActivity;
import com.lansatra.simbox.view.activity.HomeActivity;
import com.lansatra.simbox.view.activity.OperContactActivity;
import com.lansatra.simbox.view.custom.ToolBar;
import com.lansatra.simbox.view.custom.floatcall.FloatCallButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import standin.simbox.SimBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dialling from the T9 panel, the call screen for outgoing and incoming calls, and the way back to a call. */
@RunWith(RobolectricTestRunner.class)
public class DialTest extends AppTestBase {
    /**
     * IMEI and IMSI make the one-SIM box of boxWithService; IMSI2 is the second card, used only by
     * the two-SIM test.
     */
    static final String IMEI = "860000000000011";
    static final String IMSI = "460001234567801";
    static final String IMSI2 = "460001234567802";

    @Test
    public void dialFromThePanelCallsThroughTheSimShown() {
        // Two SIMs are bound and homeWithService is told 2; the expected record below is on IMSI2,
        // the SIM the panel shows.
        SimBox box = boundBox("13800000101", IMEI, IMSI, "13900000001", IMSI2, "13900000002");
        // Validity 30 days ahead: 30 × 24 × 3600 × 1000 = 2,592,000,000 ms.
        server.markPackageValid(IMEI, "GOODS_MONTH", System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        HomeActivity home = homeWithService("13800000101", 2);
        ((ToolBar) home.findViewById(R.id.mToolBar)).getTabStrip().getTabAt(1).select();

        home.findViewById(R.id.dialingPanelShow).performClick();
        press(home, "10086");
        // Each pressed key plays its DTMF tone in order, read back from ShadowToneGenerator: 1, 0,
        // 0, 8, 6 for "10086".
        assertEquals(Arrays.asList(ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_0,
                ToneGenerator.TONE_DTMF_8, ToneGenerator.TONE_DTMF_6), tones());
        // A sticky headset broadcast with state 0 (unplugged) is sent before calling, so the call
        // screen starts with the speaker off.
        home.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        home.findViewById(R.id.callButton).performClick();
        CallActivity call = start(nextCallScreen());
        // Waits for both the box's call record on IMSI2 and the timer text "Connected 00:00".
        waitFor("the box to connect the call", () -> box.records().contains("call " + IMSI2 + " 10086")
                && visibleTexts(call).contains("Connected 00:00"));
        assertFalse("no headset: the speaker stays off", ((AudioManager) call.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

        assertFalse("the mic is live once connected", LinphoneManager.getLc().isMicMuted());
        // cbSilence mutes the mic in the linphone core, cbSpeaker turns the speakerphone on, and
        // cbKeyboard opens the in-call keypad where "5#" goes out as two DTMF records.
        tap(call.findViewById(R.id.cbSilence));
        assertTrue(LinphoneManager.getLc().isMicMuted());
        tap(call.findViewById(R.id.cbSpeaker));
        assertTrue(((AudioManager) call.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        tap(call.findViewById(R.id.cbKeyboard));
        press(call, "5#");
        tap(call.findViewById(R.id.hangUp3));
        waitFor("the call to end", () -> box.records().contains("hangup"));
        // Three seconds of looper time let the ended screen finish itself before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(call.isFinishing());
        // The box log without command records must be in exactly this order: the call, both DTMF
        // digits, the hangup.
        assertEquals(Arrays.asList("call " + IMSI2 + " 10086", "dtmf 5", "dtmf #", "hangup"), calls(box));
        tap(home.findViewById(R.id.llDialingPanelHide));
        waitFor("the call in the history", () -> shown(home).contains("10086"));
    }

    @Test
    public void aContactMadeFromTheTypedNumberIsFoundByItsNameOnTheKeysAndCalled() {
        SimBox box = boxWithService("13800000105");
        HomeActivity home = homeWithService("13800000105");
        tap(home.findViewById(R.id.dialingPanelShow));
        press(home, "13612345678");
        // createContact opens the contact editor for the typed number; the name entered there is
        // saved with it.
        tap(home.findViewById(R.id.createContact));
        OperContactActivity editor = next(home);
        type(editor, R.id.mTvName, "Wang Fang");
        editor.findViewById(R.id.tvOk).performClick();
        waitFor("the contact saved", editor::isFinishing);

        // A long press on delete clears the field; "9264" is "Wang" on the keypad (W 9, a 2, n 6,
        // g 4), so the new contact is found by name.
        home.findViewById(R.id.rlNumDel).performLongClick();
        press(home, "9264");
        ListView matches = home.findViewById(R.id.searchListView);
        waitFor("the contact among the matches", () -> shown(home).contains("Wang Fang"));
        // The first match row is clicked, and the call goes to that contact's number on IMSI.
        View match = matches.getChildAt(0);
        matches.performItemClick(match, 0, matches.getItemIdAtPosition(0));
        start(nextCallScreen());
        waitFor("the call", () -> box.records().contains("call " + IMSI + " 13612345678"));
    }

    @Test
    public void incomingCallIsAnsweredThenEndedByTheCaller() {
        SimBox box = boxWithService("13800000102");
        HomeActivity home = homeWithService("13800000102");

        box.incomingCall(IMSI, "13700000002");
        CallActivity call = start(nextCallScreen());
        // The incoming screen shows the caller's number and Decline; tapping receive makes the box
        // log "answered" and the timer start.
        assertTrue(visibleTexts(call).containsAll(Arrays.asList("13700000002", "Decline")));
        tap(call.findViewById(R.id.receive));
        waitFor("the answer", () -> box.records().contains("answered") && visibleTexts(call).contains("Connected 00:00"));
        // box.hangUp ends the call from the far side; the screen goes to END, closes after three
        // seconds of looper time, and the number then appears in the history.
        box.hangUp();
        waitFor("the end", () -> call.getStatus() == CallActivity.Status.INSTANCE.getEND());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(call.isFinishing());
        waitFor("the call in the history", () -> shown(home).contains("13700000002"));
    }

    @Test
    public void incomingCallRefusedWithAnSms() {
        SimBox box = boxWithService("13800000103");
        homeWithService("13800000103");

        box.incomingCall(IMSI, "13700000003");
        CallActivity call = start(nextCallScreen());
        // imgInComingMsg opens a dialog of ready replies; tapping tv_refuse2 sends that text by
        // SMS and hangs up.
        tap(call.findViewById(R.id.imgInComingMsg));
        Dialog replies = ShadowDialog.getLatestDialog();
        TextView reply = replies.findViewById(R.id.tv_refuse2);
        tap(reply);
        waitFor("the refusal", () -> box.records().contains("hangup"));
        // Compared as sets, so only which records exist is checked, not the order of the sms and
        // hangup records.
        assertEquals(new HashSet<>(Arrays.asList("sms " + IMSI + " 13700000003 " + reply.getText(), "hangup")), new HashSet<>(calls(box)));
        // After a refusal the message button is disabled.
        assertFalse(call.findViewById(R.id.imgInComingMsg).isEnabled());
    }

    @Test
    public void leavingACallShowsTheFloatingButtonAndItsNotificationWhichLeadBack() {
        SimBox box = boxWithService("13800000104");
        HomeActivity home = homeWithService("13800000104");
        // Overlay permission is granted so the floating button can be added through the window
        // manager.
        ShadowSettings.setCanDrawOverlays(true);
        home.findViewById(R.id.dialingPanelShow).performClick();
        press(home, "112");
        home.findViewById(R.id.callButton).performClick();
        CallActivity call = start(nextCallScreen());
        waitFor("the call", () -> visibleTexts(call).contains("Connected 00:00"));

        // scaleCall starts HomeActivity; pausing and stopping the call screen then posts
        // notification 123456 and adds the floating button.
        tap(call.findViewById(R.id.scaleCall));
        assertEquals(HomeActivity.class.getName(), shadowOf(call).getNextStartedActivity().getComponent().getClassName());
        controller(call).pause().stop();
        NotificationManager notifications = (NotificationManager) call.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification back = shadowOf(notifications).getNotification(123456);
        assertEquals(call.getString(R.string.click_here_to_enter_the_call_interface), shadowOf(back).getContentText().toString());
        // The notification's pending intent leads back to CallActivity.
        assertEquals(CallActivity.class.getName(), shadowOf(back.contentIntent).getSavedIntent().getComponent().getClassName());
        FloatCallButton button = floatButton(call);

        // A down and an up at (40, 40), 50 ms apart, make a tap on the floating button, which
        // starts CallActivity again.
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 40, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 40, 40, 0));
        Intent returned = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), returned.getComponent().getClassName());
        // The returned intent is delivered to the same call activity as a new intent before it
        // restarts and resumes; after that the notification is cancelled and the button is
        // removed.
        controller(call).newIntent(returned).restart().resume();
        idle();
        assertNull(shadowOf(notifications).getNotification(123456));
        assertTrue(floatButtons(call).isEmpty());
        // The log holds only the call record because the call was never hung up.
        assertEquals(Arrays.asList("call " + IMSI + " 112"), calls(box));
    }

    @Test
    public void aDialIntentOnAColdStartOpensThePanelWithTheNumber() {
        SimBox box = boxWithService("13800000108");
        HomeActivity running = homeWithService("13800000108");
        // The running home activity is destroyed so the DIAL intent starts a fresh one; the tel:
        // number arrives in the open panel.
        controller(running).pause().stop().destroy();
        HomeActivity home = start(new Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:10086"))
                .setClass(RuntimeEnvironment.getApplication(), HomeActivity.class));
        assertTrue(home.findViewById(R.id.rlDialingPanel).isShown());
        assertEquals("10086", ((TextView) home.findViewById(R.id.edOutGoingNum)).getText().toString());
        home.findViewById(R.id.callButton).performClick();
        start(nextCallScreen());
        waitFor("the box to connect the call", () -> box.records().contains("call " + IMSI + " 10086"));
    }

    /** A user's box with one SIM and a valid service. */
    static SimBox boxWithService(String phone) {
        SimBox box = boundBox(phone, IMEI, IMSI, "13900000001");
        server.markPackageValid(IMEI, "GOODS_MONTH", System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        return box;
    }

    /** Logs in as the user of a bound box; once the app is registered with SIP, the server says the box is online and the app loads its services. */
    static HomeActivity homeWithService(String phone) {
        return homeWithService(phone, 1);
    }

    static HomeActivity homeWithService(String phone, int sims) {
        // This wait does not count QueryMemberShip requests the way CallRulesTest.servicesAgain
        // does, so it passes as soon as any services are loaded.
        HomeActivity home = logInWithBox(phone, sims);
        waitFor("SIP registration", () -> SipPhoneUtil.getCurrentLinphoneState() == 2);
        SimBox.serverPush("14660005", "{\"imei\":\"" + IMEI + "\"}");
        waitFor("the box's services", () -> !UserSubscriptionUtil.getUserServicesData().isEmpty());
        return home;
    }

    /** The call screen the app asked for. */
    static Intent nextCallScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Peeks first so waiting does not consume the intent, then takes it and checks that it
        // targets CallActivity.
        waitFor("the call screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** What the box did for calls and SMS, without the commands the app sends it. */
    static List<String> calls(SimBox box) {
        List<String> calls = new ArrayList<>();
        for (String record : box.records()) {
            // Records that remain keep the order the box logged them in.
            if (!record.startsWith("command ")) calls.add(record);
        }
        return calls;
    }

    static List<Integer> tones() {
        List<Integer> tones = new ArrayList<>();
        for (ShadowToneGenerator.Tone tone : ShadowToneGenerator.getPlayedTones()) {
            // Only the tone type is kept, which lets the test compare against ToneGenerator
            // constants.
            tones.add(tone.type());
        }
        return tones;
    }

    static List<View> floatButtons(Context context) {
        List<View> buttons = new ArrayList<>();
        // Collects the views added through the window manager that are FloatCallButton instances.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof FloatCallButton) buttons.add(view);
        }
        return buttons;
    }

    static FloatCallButton floatButton(Context context) {
        List<View> buttons = floatButtons(context);
        // Exactly one floating button must be present before it is returned.
        assertEquals(1, buttons.size());
        return (FloatCallButton) buttons.get(0);
    }

    /** Presses the keys of the dial panel on screen as a finger would. */
    static void press(Activity activity, String digits) {
        View panel = activity.findViewById(R.id.dialingPanel);
        for (char c : digits.toCharArray()) {
            // A character's index in KEY_ORDER picks its key id; for example '0' is index 10,
            // which is R.id.key11. A character missing from KEY_ORDER gives index -1 and an
            // out-of-bounds error.
            View key = panel.findViewById(KEYS[KEY_ORDER.indexOf(c)]).findViewById(R.id.numberKey);
            long now = SystemClock.uptimeMillis();
            // A down and an up at the same time reach the key's touch handling, as a finger does,
            // rather than performClick.
            key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
            key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        // Idling once after all keys lets the panel's posted updates, such as number matching,
        // run.
        idle();
    }

    /**
     * Keypad order matching KEYS index by index: '*' is key10 and '#' is key12.
     */
    static final String KEY_ORDER = "123456789*0#";
    static final int[] KEYS = {R.id.key1, R.id.key2, R.id.key3, R.id.key4, R.id.key5, R.id.key6, R.id.key7,
            R.id.key8, R.id.key9, R.id.key10, R.id.key11, R.id.key12};
}
