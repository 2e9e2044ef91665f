/*
 * Tests the rules for binding boxes and for the SIM cards inside them, driving the home screen
 * with boxes and users that the base class sets up on the test server. imeiScreen reaches the
 * add-device screen from the empty-device tip of the first home fragment. The binding test walks
 * through how the done button is enabled, a wrong password, a box already bound to another user,
 * and a box already listed, which is refused without a server request. The card test binds three
 * boxes, drains already-started activities, then pushes an event and collects the warning dialogs
 * and the notification it causes.
 */
package com.lansatra.simbox.box;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lansatra.simbox.R;
import com.lansatra.simbox.bean.DataTransfer;
import com.lansatra.simbox.util.SipPhoneUtil;
import com.lansatra.simbox.view.activity.DialogActivity;
import com.lansatra.simbox.view.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.simbox.SimBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoxRulesTest extends BoxTestBase {

    private static Activity imeiScreen(HomeActivity home) {
        // Depends on the first home fragment having its view and showing the empty-device tip; the
        // returned activity is whatever home starts next.
        home.adapter.getFragments().get(0).getView().findViewById(R.id.tvEmptyDeviceTip2).performClick();
        return next(home);
    }

    @Test
    public void bindingNeedsBothFieldsTheRightPasswordAndAFreeBox() {
        // Two boxes are set up; the second is then bound to another user, so it is not free for
        // this user.
        box("860000000000801", "460001234500081", "13900000081");
        box("860000000000802", "460001234500082", "13900000082");
        server.addUser("86", "13800000802", "x");
        server.bindBox("860000000000802", "86", "13800000802");
        HomeActivity home = logIn("13800000801");
        Activity input = imeiScreen(home);
        Button done = input.findViewById(R.id.mBtnDone);
        type(input, R.id.mEtBoxImei, "860000000000801");
        // With only the IMEI typed, done stays disabled, and a password of spaces still counts as
        // empty.
        assertFalse(done.isEnabled());
        type(input, R.id.mEtBoxPwd, "   ");
        assertFalse(done.isEnabled());
        type(input, R.id.mEtBoxPwd, "wrong1");
        assertTrue(done.isEnabled());
        done.performClick();
        waitFor("the wrong password", () -> ShadowToast.getTextOfLatestToast() != null);
        // A failed bind shows a toast starting with the failure text and leaves the screen open
        // for another try.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(input.getString(R.string.add_device_failure)));
        assertFalse(input.isFinishing());

        // Clears the last toast so the next wait sees only the toast from the second attempt.
        ShadowToast.reset();
        type(input, R.id.mEtBoxImei, "860000000000802");
        type(input, R.id.mEtBoxPwd, BOX_PASSWORD);
        done.performClick();
        waitFor("the bound box", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(input.getString(R.string.add_device_failure)));
        assertFalse(input.isFinishing());

        // Only the IMEI changes back; the password field still holds the right password typed
        // before.
        type(input, R.id.mEtBoxImei, "860000000000801");
        done.performClick();
        waitFor("bound", input::isFinishing);
        waitFor("the box listed", () -> DataTransfer.INSTANCE.getDevices().size() == 1);
        Activity again = imeiScreen(home);
        type(again, R.id.mEtBoxImei, "860000000000801");
        type(again, R.id.mEtBoxPwd, BOX_PASSWORD);
        // Counts bind requests before the repeat; the same count afterwards shows the app refuses
        // a listed box without asking the server.
        int requests = server.received("/bss/dsds/device/AddCustDevice").size();
        again.findViewById(R.id.mBtnDone).performClick();
        waitFor("the refusal", () -> again.getString(R.string.device_exist).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(requests, server.received("/bss/dsds/device/AddCustDevice").size());
    }

    @Test
    public void cardRulesOnACardInsertedWarnOfTwoTelecomCardsAndOfMoreThanTwoCards() {
        // Boxes with two, three and two cards, going by the pairs after each IMEI.
        box("860000000000803", "460031234500083", "13300000083", "460111234500084", "13300000084");
        box("860000000000804", "460051234500085", "13300000085", "460001234500086", "13900000086", "460001234500087", "13900000087");
        box("860000000000805", "460001234500088", "13900000088", "460031234500089", "13300000089");
        HomeActivity home = logIn("13800000803");
        for (String imei : new String[]{"860000000000803", "860000000000804", "860000000000805"}) {
            Activity input = imeiScreen(home);
            type(input, R.id.mEtBoxImei, imei);
            type(input, R.id.mEtBoxPwd, BOX_PASSWORD);
            input.findViewById(R.id.mBtnDone).performClick();
            waitFor("bound", input::isFinishing);
        }
        // Each started activity is taken off the queue, so the polling below sees only activities
        // started after the push.
        waitFor("the boxes", () -> DataTransfer.INSTANCE.getDevices().size() == 3);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification count before the push; exactly one more must be posted by it.
        int before = shadowOf(notifications).size();

        // Waits for the state the label calls SIP registration before the push is sent.
        waitFor("SIP registration", () -> SipPhoneUtil.getCurrentLinphoneState() == 2);
        SimBox.serverPush("15010007", null);
        idle();
        // The pushed event must first show the insert-card toast.
        assertEquals(home.getString(R.string.insert_card), ShadowToast.getTextOfLatestToast());
        List<String> warnings = new ArrayList<>();
        List<Intent> moreSims = new ArrayList<>();
        // Polls started activities, keeping only DialogActivity intents by their type extra, until
        // two warnings arrive; the more-SIM intents are set aside to be started later.
        waitFor("the warnings", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && DialogActivity.class.getName().equals(next.getComponent().getClassName())) {
                warnings.add(next.getStringExtra("type"));
                if (DialogActivity.Companion.getTYPE_NOTIFY_MORE_SIM_RULE().equals(next.getStringExtra("type"))) moreSims.add(next);
            }
            return warnings.size() == 2;
        });
        assertTrue(warnings.contains(DialogActivity.Companion.getTYPE_NOTIFY_TWO_SIM_RULE()));
        assertTrue(warnings.contains(DialogActivity.Companion.getTYPE_NOTIFY_MORE_SIM_RULE()));
        assertEquals(before + 1, shadowOf(notifications).size());

        // Starts the more-SIM dialog and confirms it; the activity it opens must carry the
        // updateStatus found in the dialog's JSON data extra.
        Activity rule = start(moreSims.get(0));
        confirmDialog();
        Intent details = shadowOf(rule).getNextStartedActivity();
        JSONObject box = JSON.parseObject(moreSims.get(0).getStringExtra(DialogActivity.Companion.getTYPE_NOTIFY_MORE_SIM_RULE_DATA()));
        // Concatenating with an empty string turns a missing updateStatus into the text null, so
        // both sides are compared as text.
        assertEquals(box.getString("updateStatus") + "", details.getStringExtra("updateStatus"));
    }
}
