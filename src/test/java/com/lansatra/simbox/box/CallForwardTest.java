/*
 * Tests the call-forwarding screen reached from a bound box's details. Each test registers a box
 * with the test server through box, logs in and takes its SIMs with logInAndTakeSims, then opens
 * the details, the card list and the forwarding screen in turn. At each step, next takes the
 * activity that the previous tap started. The private forward helper drives one row's dialog. The
 * first test sets and clears numbers, then reopens the screen to see what was kept; the second
 * fills the number from the SIM's contacts through a picker whose result is handed back by hand.
 */
package com.lansatra.simbox.box;

import android.app.Activity;
import android.app.Dialog;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.lansatra.simbox.R;
import com.lansatra.simbox.view.activity.CallForwardingActivity;
import com.lansatra.simbox.view.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs each test on the JVM against simulated Android framework classes, so activities
 * and dialogs are driven without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class CallForwardTest extends BoxTestBase {

    /** Opens the row's dialog, types the number (or none) and taps the given button. */
    private static void forward(CallForwardingActivity screen, int row, String number, int button) {
        // The dialog is fetched only after the tap and the idle call, so it is the one this tap
        // opened.
        screen.findViewById(row).performClick();
        idle();
        Dialog dialog = screen.getMSettingCallForwardingDialog().getDialog();
        // A null number leaves the edit field untouched; the off case (mTvClose) and the contact
        // pick (mIvCallForwardingSelect) rely on this.
        if (number != null) type(dialog, number);
        dialog.findViewById(button).performClick();
        idle();
    }

    /**
     * Writes the number straight into the dialog's mEtEdit field with setText, the field the Done
     * button reads.
     */
    private static void type(Dialog dialog, String number) {
        ((android.widget.TextView) dialog.findViewById(R.id.mEtEdit)).setText(number);
    }

    @Test
    public void setEnableAndDisableTheForwardingOfASim() {
        // Two SIMs in slots 0 and 1, so logInAndTakeSims switches both on and the card list shows
        // SIM1 and SIM2.
        box("860000000000401", "460001234500041", "13900000041", "460011234500042", "13900000042");
        HomeActivity home = logInAndTakeSims("13800000401", "860000000000401", 2);
        Activity details = openBox(home);
        waitFor("the settings enabled", () -> details.findViewById(R.id.rlTranformSetting).isEnabled());
        details.findViewById(R.id.rlTranformSetting).performClick();
        Activity cards = next(details);
        waitFor("the cards", () -> visibleTexts(cards).contains("SIM2"));
        // card2 is the second SIM, the one whose forwarding this test changes.
        cards.findViewById(R.id.card2).performClick();
        CallForwardingActivity screen = next(cards);
        String on = screen.getString(R.string.call_forwarding_number);
        String off = screen.getString(R.string.not_enabled);

        // Each row gets its own number (777 for always, 778 for unanswered, 779 for unreachable),
        // so each wait can tell which row's text changed.
        forward(screen, R.id.mllLinkUp, "13900000777", R.id.mTvDone);
        waitFor("always forward on", () -> "13900000777".equals(text(screen, R.id.mTvLinkUpNumber)));
        assertEquals(on, text(screen, R.id.mTvLinkUp));
        forward(screen, R.id.mllWhenUnanswered, "13900000778", R.id.mTvDone);
        waitFor("forward when unanswered on", () -> "13900000778".equals(text(screen, R.id.mTvNoAnswerNumber)));
        forward(screen, R.id.mllWhenUnableToConnect, "13900000779", R.id.mTvDone);
        waitFor("forward when unreachable on", () -> "13900000779".equals(text(screen, R.id.mTvNoConntectNumber)));

        // mTvClose with no number turns always-forward off: the state text becomes not_enabled and
        // the number text becomes empty.
        forward(screen, R.id.mllLinkUp, null, R.id.mTvClose);
        waitFor("always forward off", () -> off.equals(text(screen, R.id.mTvLinkUp)));
        assertEquals("", text(screen, R.id.mTvLinkUpNumber));

        // Finishing and reopening from the card list shows that the two rows still on and the one
        // turned off are read back again, not just kept in the old views.
        screen.finish();
        cards.findViewById(R.id.card2).performClick();
        CallForwardingActivity again = next(cards);
        waitFor("the kept state", () -> "13900000779".equals(text(again, R.id.mTvNoConntectNumber)));
        assertEquals("13900000778", text(again, R.id.mTvNoAnswerNumber));
        assertEquals(off, text(again, R.id.mTvLinkUp));
    }

    /**
     * The one SIM gets a contact first, so the picker opened from the forwarding dialog has an
     * entry to choose.
     */
    @Test
    public void pickTheForwardNumberFromTheSimContacts() {
        box("860000000000402", "460001234500043", "13900000043");
        HomeActivity home = logInAndTakeSims("13800000402", "860000000000402", 1);
        home.findViewById(R.id.dialingHistory).performClick();
        home.findViewById(R.id.dialingPanelShow).performClick();
        ((android.widget.EditText) home.findViewById(R.id.edOutGoingNum)).setText("13911112222");
        // The number typed in the dial panel becomes the new contact's number; the contact is
        // saved under the name typed next.
        home.findViewById(R.id.createContact).performClick();
        Activity contact = next(home);
        type(contact, R.id.mTvName, "Alice");
        contact.findViewById(R.id.tvOk).performClick();
        waitFor("the contact saved", contact::isFinishing);

        Activity details = openBox(home);
        waitFor("the settings enabled", () -> details.findViewById(R.id.rlTranformSetting).isEnabled());
        details.findViewById(R.id.rlTranformSetting).performClick();
        Activity cards = next(details);
        waitFor("the cards", () -> visibleTexts(cards).contains("SIM1"));
        cards.findViewById(R.id.card1).performClick();
        CallForwardingActivity screen = next(cards);
        forward(screen, R.id.mllWhenUnanswered, null, R.id.mIvCallForwardingSelect);
        // The request intent is read before next takes the picker, because the result is only
        // delivered when it is passed to receiveResult.
        Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
        Activity pick = next(screen);
        RecyclerView list = pick.findViewById(R.id.mRecyclerView);
        waitFor("the contacts of the SIM", () -> visibleTexts(pick).contains("Alice"));
        list.getChildAt(0).performClick();
        // Feeds the picker's result code and intent back to the forwarding screen, as the
        // framework would when the picker finishes.
        shadowOf(screen).receiveResult(request, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        idle();
        Dialog dialog = screen.getMSettingCallForwardingDialog().getDialog();
        // The picked contact's number has to be in the still-open dialog's edit field before Done
        // saves it.
        assertEquals("13911112222", text(dialog.getWindow().getDecorView(), R.id.mEtEdit));
        dialog.findViewById(R.id.mTvDone).performClick();
        waitFor("forward when unanswered on", () -> "13911112222".equals(text(screen, R.id.mTvNoAnswerNumber)));
    }
}
