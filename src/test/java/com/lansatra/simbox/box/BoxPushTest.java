/*
 * Tests of server pushes about a bound box: it going off line and coming back, and a SIM being
 * pulled out. Each test changes the box's state on the server first, then sends the push with
 * SimBox.serverPush, so the app's refresh reads the new state. The main looper clock is advanced
 * with idleFor to check the delayed off-line warning without waiting in real time.
 */
package com.lansatra.simbox.box;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lansatra.simbox.R;
import com.lansatra.simbox.bean.DataTransfer;
import com.lansatra.simbox.view.activity.DialogActivity;
import com.lansatra.simbox.view.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import standin.simbox.SimBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoxPushTest extends BoxTestBase {
    private static final String IMEI = "860000000000601";

    /**
     * Builds the push payload naming the box, as {"imei":"…"}.
     */
    private static String online(String imei) {
        return "{\"imei\":\"" + imei + "\"}";
    }

    @Test
    public void boxGoingOffLineShowsItAndWarnsAfterAQuarterOfAnHour() {
        box(IMEI, "460001234500061", "13900000061");
        HomeActivity home = logInAndTakeSims("13800000601", IMEI, 1);
        personalTab(home);
        server.setBoxOnline(IMEI, false);
        SimBox.serverPush("14660006", online(IMEI));
        waitFor("the box off line", () -> visibleTexts(home).contains(home.getString(R.string.device_outline)));
        assertTrue(visibleTexts(home).contains(home.getString(R.string.empty_online_device)));
        // After 15 simulated minutes off line, the app starts a warning dialog activity from the
        // application context.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        Intent warning = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DialogActivity.Companion.getTYPE_DEVICE_OFF_LINE(), warning.getStringExtra("type"));
        start(warning);
        assertEquals(home.getString(R.string.device_disconnected, IMEI),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_content));

        server.setBoxOnline(IMEI, true);
        SimBox.serverPush("14660005", online(IMEI));
        waitFor("the box back on line", () -> visibleTexts(home).contains(home.getString(R.string.device_online)));
        assertFalse(visibleTexts(home).contains(home.getString(R.string.empty_online_device)));
        assertEquals(home.getString(R.string.device_reconnected, IMEI), ShadowToast.getTextOfLatestToast());
        // Off line for 10 minutes, back on line, then 10 minutes more: 20 minutes in all, but
        // never 15 in a row, so no warning may be started.
        server.setBoxOnline(IMEI, false);
        SimBox.serverPush("14660006", online(IMEI));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        server.setBoxOnline(IMEI, true);
        SimBox.serverPush("14660005", online(IMEI));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aSimPulledOutOfTheBoxLeavesItsTab() {
        box("860000000000602", "460001234500062", "13900000062", "460011234500063", "13900000063");
        HomeActivity home = logInAndTakeSims("13800000602", "860000000000602", 2);
        // The server drops the second card before the push, so the refresh sees only one SIM.
        server.pullOutCard("860000000000602", "460011234500063");
        SimBox.serverPush("15010008", null);
        idle();
        assertEquals(home.getString(R.string.pull_out_the_card), ShadowToast.getTextOfLatestToast());
        waitFor("one SIM left", () -> simTabs(home).size() == 1);
        assertEquals(Collections.singletonList("SIM1"), simTabs(home));
        Activity details = openBox(home);
        waitFor("the slots", () -> visibleTexts(details).contains("SIM1"));
        assertTrue(!visibleTexts(details).contains("SIM2"));
        // The pulled card stays in DataTransfer's SIM list, marked with pullOut "1", while its tab
        // is gone.
        assertEquals("1", DataTransfer.INSTANCE.getSims().stream()
                .filter(s -> "460011234500063".equals(s.get("imsi"))).findFirst().get().get("pullOut"));
    }
}
