/*
 * Tests the call history of each SIM on the home screen: unread missed calls, blacklisting and
 * deleting from a call's menu, the screen of an unknown number, and how one number's calls are
 * dated. Most tests bind a box, log in, wait until the SIP state reads 2, and have the box report
 * missed calls. They then read the list through row, lists and badge. The last test writes calls
 * straight into the database and opens DialHistoryActivity with an intent. Each test logs in with
 * its own phone.
 */
package com.lansatra.simbox.calls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import android.support.design.widget.TabLayout;
import com.lansatra.simbox.AppTestBase;
import com.lansatra.simbox.R;
import com.lansatra.simbox.databases.DbHelper3;
import com.lansatra.simbox.entity.DialHistoryEntity;
import com.lansatra.simbox.util.SipPhoneUtil;
import com.lansatra.simbox.view.activity.AddContactByPhoneActivity;
import com.lansatra.simbox.view.activity.DialHistoryActivity;
import com.lansatra.simbox.view.activity.HomeActivity;
import com.lansatra.simbox.view.activity.OperContactActivity;
import com.lansatra.simbox.view.activity.SelectContactActivity;
import com.lansatra.simbox.view.custom.ToolBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import standin.simbox.SimBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The call history of each SIM: missed calls unread, delete, blacklist, contacts from a number, the calls of one number. */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryTest extends AppTestBase {
    /**
     * One IMEI and two SIM IMSIs shared by the tests; the second SIM is bound only in the first
     * test.
     */
    static final String IMEI = "860000000000021";
    static final String SIM1 = "460001234567811";
    static final String SIM2 = "460001234567812";

    @Test
    public void missedCallsAreListedPerSimAndUnreadUntilTheCallsTabIsLeft() {
        SimBox box = boundBox("13800000201", IMEI, SIM1, "13900000011", SIM2, "13900000012");
        HomeActivity home = logInWithBox("13800000201", 2);
        waitFor("SIP registration", () -> SipPhoneUtil.getCurrentLinphoneState() == 2);
        box.missedCall(SIM1, "13700000011");
        box.missedCall(SIM2, "13700000012");
        // badge reads tvBadge2 on the calls tab; one missed call on each of two SIMs gives "2".
        waitFor("two unread calls", () -> badge(home).equals("2"));

        List<String> first = shown(home);
        assertTrue(first.contains("13700000011"));
        assertFalse(first.contains("13700000012"));
        // Each SIM tab lists only its own SIM's calls, so each number shows on one tab.
        tabs(home).getTabAt(1).select();
        waitFor("the second SIM's calls", () -> shown(home).contains("13700000012"));
        assertFalse(shown(home).contains("13700000011"));

        home.findViewById(R.id.contacts).performClick();
        // Going to the contacts tab marks the calls read; the hidden badge reads as "".
        waitFor("the calls read", () -> badge(home).isEmpty());
    }

    @Test
    public void aCallIsBlacklistedOrDeletedFromItsMenu() {
        SimBox box = boundBox("13800000202", IMEI, SIM1, "13900000011");
        HomeActivity home = logInWithBox("13800000202", 1);
        waitFor("SIP registration", () -> SipPhoneUtil.getCurrentLinphoneState() == 2);
        box.missedCall(SIM1, "13700000021");
        box.missedCall(SIM1, "13700000022");
        waitFor("the calls", () -> shown(home).containsAll(java.util.Arrays.asList("13700000021", "13700000022")));

        // The long press opens the call's menu, which offers blacklisting.
        Dialog menu = longPress(home, "13700000021");
        assertTrue(visibleTexts(menu.getWindow().getDecorView()).contains("Add to blacklist"));
        tap(menu.findViewById(R.id.tvAddToBlack));
        // Searches the text of all requests on the blacklist path for the number, not one field.
        waitFor("the number on the server's blacklist", () -> server.received("/tss/tsmanager/app/blackList/save").toString().contains("13700000021"));

        menu = longPress(home, "13700000022");
        tap(menu.findViewById(R.id.tvDeleteHistory));
        // Deleting a call asks for confirmation first.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        waitFor("the call gone", () -> !shown(home).contains("13700000022"));
        assertTrue(shown(home).contains("13700000021"));
    }

    @Test
    public void anUnknownNumberGetsAContactOrShowsItsCalls() {
        SimBox box = boundBox("13800000203", IMEI, SIM1, "13900000011");
        HomeActivity home = logInWithBox("13800000203", 1);
        waitFor("SIP registration", () -> SipPhoneUtil.getCurrentLinphoneState() == 2);
        box.missedCall(SIM1, "13700000031");
        waitFor("the call", () -> shown(home).contains("13700000031"));

        tap(row(home, "13700000031").findViewById(R.id.dialingDetails));
        AddContactByPhoneActivity number = next(home);
        assertTrue(shown(number).contains("13700000031"));
        tap(number.findViewById(R.id.mLLaddContact));
        // getNextStartedActivity takes the intent off the queue, so the later call checks the
        // start that follows.
        Intent newContact = shadowOf(number).getNextStartedActivity();
        assertEquals(OperContactActivity.class.getName(), newContact.getComponent().getClassName());
        // The number is handed to the new-contact screen in the "param" extra.
        assertTrue(newContact.getSerializableExtra("param").toString().contains("13700000031"));
        tap(number.findViewById(R.id.mLLSaveContact));
        assertEquals(SelectContactActivity.class.getName(), shadowOf(number).getNextStartedActivity().getComponent().getClassName());

        tap(number.findViewById(R.id.mLLDialHistory));
        DialHistoryActivity calls = next(number);
        // The number is shown grouped 3-4-4, beside the call's type.
        assertTrue(shown(calls).containsAll(java.util.Arrays.asList("137 0000 0031", "Missed call")));
        tap(calls.findViewById(R.id.rightTitle));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        waitFor("the calls cleared", () -> shown(calls).contains(calls.getString(R.string.dial_history_empty)));
    }

    /** The calls of one number: today's by the hour, yesterday's by the word, older ones by the date. */
    @Test
    public void theCallsOfANumberAreDatedByDay() throws Exception {
        logIn("13800000204");
        long now = System.currentTimeMillis();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // Ten days back: 10 × 24 × 3600 × 1000 = 864,000,000 ms; the 10L keeps the product in
        // long.
        long older = now - 10L * 24 * 3600 * 1000;
        // Three calls from one number on one SIM, stored with start times in milliseconds as
        // strings.
        for (long time : new long[]{now, yesterday.getTimeInMillis(), older}) {
            DialHistoryEntity call = new DialHistoryEntity();
            call.setStartTime(String.valueOf(time));
            call.setNumber("13700000041");
            call.setImsi(SIM1);
            call.setDialStatus(1);
            DbHelper3.getInstance().getDbManager().save(call);
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DialHistoryActivity.class)
                .putExtra("number", "13700000041").putExtra("imsi", SIM1);
        DialHistoryActivity calls = start(open);
        List<String> texts = shown(calls);
        // Today's call shows as HH:mm; the ten-day-old one shows as the full date and time.
        assertTrue(texts.contains(new SimpleDateFormat("HH:mm").format(new Date(now))));
        assertTrue(texts.contains(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(older))));
        // The code's rule counts yesterday within the same year only.
        if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) > 1) {
            // On 1 January, yesterday falls in the previous year, so this check runs only later in
            // the year.
            assertTrue(texts.contains(calls.getString(R.string.yesterday) + " " + new SimpleDateFormat("HH:mm").format(yesterday.getTime())));
        }
    }

    static TabLayout tabs(HomeActivity home) {
        return ((ToolBar) home.findViewById(R.id.mToolBar)).getTabStrip();
    }

    static String badge(HomeActivity home) {
        // idle runs first so pending updates reach the badge before it is read.
        idle();
        View tab = home.findViewById(R.id.dialingHistory);
        // A hidden badge reads as "", which is what the tests wait for once calls are read.
        return tab.findViewById(R.id.tvBadge2).getVisibility() == View.VISIBLE
                ? ((android.widget.TextView) tab.findViewById(R.id.tvBadge2)).getText().toString() : "";
    }

    /** The shown row of the call list with this number. */
    static View row(Activity home, String number) {
        shown(home);
        for (View list : lists(home)) {
            ListView listView = (ListView) list;
            for (int i = 0; i < listView.getChildCount(); i++) {
                View child = listView.getChildAt(i);
                // Only shown rows whose tvName text equals the number match, so the row comes from
                // the tab in view.
                if (child.isShown() && number.equals(((android.widget.TextView) child.findViewById(R.id.tvName)).getText().toString())) {
                    return child;
                }
            }
        }
        // Fails the test when no shown row holds the number.
        throw new AssertionError("no row " + number);
    }

    static Dialog longPress(HomeActivity home, String number) {
        View row = row(home, number);
        // The position and item id are taken from the row's ListView, as a real long press passes
        // them to the listener.
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        idle();
        return ShadowDialog.getLatestDialog();
    }

    static List<View> lists(Activity activity) {
        List<View> lists = new java.util.ArrayList<>();
        collectLists(activity.getWindow().getDecorView(), lists);
        return lists;
    }

    private static void collectLists(View view, List<View> lists) {
        // Only shown ListViews with the id listView are kept, so lists on hidden tabs are left
        // out; the walk covers every child of every ViewGroup.
        if (view instanceof ListView && view.getId() == R.id.listView && view.isShown()) lists.add(view);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectLists(group.getChildAt(i), lists);
        }
    }

}
