/*
 * Tests the box details screen: the card list and home tabs of a bound box, renaming the box and a
 * SIM, turning a SIM off and on, restarting and unbinding. Each test starts from homeWithBox,
 * which registers a two-SIM box with the test server and logs in with both SIMs in use, and then
 * reaches the details through openBox. Checks combine on-screen texts, the home tool bar's SIM
 * tabs, the shared DataTransfer lists and the last request the server got on a path. Each test
 * uses its own phone and IMEI, so its box and account are its own.
 */
package com.lansatra.simbox.box;

import android.app.Activity;
import android.content.Intent;

import com.lansatra.simbox.R;
import com.lansatra.simbox.bean.DataTransfer;
import com.lansatra.simbox.view.activity.HomeActivity;
import com.lansatra.simbox.view.activity.ModifyActivity;
import com.lansatra.simbox.view.activity.SimCardSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceDetailsTest extends BoxTestBase {
    /**
     * The SIMs of slots 0 and 1; IMSI2 is what the home screen must report once the second tab is
     * chosen.
     */
    private static final String IMSI1 = "460001234500021";
    private static final String IMSI2 = "460011234500022";

    /**
     * Every test here uses the same two-SIM box; only the login phone and the IMEI differ.
     */
    private static HomeActivity homeWithBox(String phone, String imei) {
        box(imei, IMSI1, "13900000021", IMSI2, "13900000022");
        return logInAndTakeSims(phone, imei, 2);
    }

    @Test
    public void boundBoxShowsItsCardsOnTheMeTabAndOneHomeTabASim() {
        HomeActivity home = homeWithBox("13800000201", "860000000000201");
        assertEquals(Arrays.asList("SIM1", "SIM2"), simTabs(home));
        // Selecting tab 1 makes the SIM in slot 1 the current one.
        home.getMToolBar().getTabStrip().getTabAt(1).select();
        assertEquals(IMSI2, home.getCurrentImsi());
        personalTab(home);
        // The expected box name ends in the IMEI's last four digits, 0201 here.
        assertTrue(visibleTexts(home).containsAll(Arrays.asList("SimBox 0201", "860000000000201", "Online")));
        Activity details = openBox(home);
        waitFor("the cards", () -> visibleTexts(details).contains("SIM2"));
        // subList(3, 15) skips the first three texts and takes twelve: four for each filled slot
        // (slot number, name, number, In use) and two for each empty one (slot number, No card),
        // giving 4 + 4 + 2 + 2.
        assertEquals(Arrays.asList("1", "SIM1", "13900000021", "In use", "2", "SIM2", "13900000022", "In use", "3", "No card", "4", "No card"),
                visibleTexts(details).subList(3, 15));
    }

    @Test
    public void renameTheBoxWithANameOfFourCharactersOrMore() {
        HomeActivity home = homeWithBox("13800000202", "860000000000202");
        Activity details = openBox(home);
        details.findViewById(R.id.llDeviceName).performClick();
        // The request is read before next so it can be returned to the details with receiveResult
        // once the rename screen finishes.
        Intent request = shadowOf(details).peekNextStartedActivityForResult().intent;
        Activity modify = next(details);
        // "Box" has three characters, so the save tap must leave the screen open.
        type(modify, R.id.mEtBoxName, "Box");
        modify.findViewById(R.id.rightTitle).performClick();
        idle();
        assertFalse("a name under 4 characters is refused", modify.isFinishing());
        type(modify, R.id.mEtBoxName, "Office box");
        modify.findViewById(R.id.rightTitle).performClick();
        waitFor("the name saved", modify::isFinishing);
        // Passing the result back is what lets the details update tvDeviceName.
        shadowOf(details).receiveResult(request, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        assertEquals("Office box", text(details, R.id.tvDeviceName));
        waitFor("the new name on the Me tab", () -> visibleTexts(home).contains("Office box"));
        // The name must also have gone to the server as deviceName in the last UpdateDeviceInfo
        // request.
        assertEquals("Office box", lastReceived("/bss/dsds/device/UpdateDeviceInfo").getString("deviceName"));
    }

    @Test
    public void changeTheNameAndNumberOfASim() {
        HomeActivity home = homeWithBox("13800000203", "860000000000203");
        Activity details = openBox(home);
        waitFor("the cards", () -> visibleTexts(details).contains("SIM1"));
        details.findViewById(R.id.card1).performClick();
        Activity sim = next(details);
        assertTrue(sim instanceof SimCardSettingActivity);
        sim.findViewById(R.id.tvCardName).performClick();
        Activity name = next(sim);
        type(name, R.id.mEtBoxName, "Work SIM");
        name.findViewById(R.id.rightTitle).performClick();
        waitFor("the new name on the card", () -> visibleTexts(details).contains("Work SIM"));
        // The SIM screen is resumed before its next tap, because the name screen had covered it.
        resume(sim);
        sim.findViewById(R.id.tvCardPhone).performClick();
        Activity number = next(sim);
        // The number is edited on the same ModifyActivity form, through the same mEtBoxName field
        // as the name.
        assertTrue(number instanceof ModifyActivity);
        type(number, R.id.mEtBoxName, "13900000099");
        number.findViewById(R.id.rightTitle).performClick();
        waitFor("the new number on the card", () -> visibleTexts(details).contains("13900000099"));
        resume(sim);
        assertEquals(Arrays.asList("Work SIM", "13900000099"), Arrays.asList(text(sim, R.id.tvCardName), text(sim, R.id.tvCardPhone)));
        // The new card name also replaces the first SIM tab's title on home.
        assertEquals(Arrays.asList("Work SIM", "SIM2"), simTabs(home));
    }

    @Test
    public void turnASimOffAndOnAgain() {
        HomeActivity home = homeWithBox("13800000204", "860000000000204");
        Activity details = openBox(home);
        waitFor("the cards", () -> visibleTexts(details).contains("SIM2"));
        // Ticking slot 1 toggles SIM2: the first call turns it off, leaving one tab, and the
        // second call with the same slot turns it back on.
        switchSims(details, 1);
        waitFor("one SIM in use", () -> simTabs(home).size() == 1);
        assertEquals(Collections.singletonList("SIM1"), simTabs(home));
        switchSims(details, 1);
        waitFor("both SIMs in use", () -> simTabs(home).size() == 2);
    }

    @Test
    public void restartTheBox() {
        HomeActivity home = homeWithBox("13800000205", "860000000000205");
        Activity details = openBox(home);
        details.findViewById(R.id.llDeviceRestart).performClick();
        confirmDialog();
        waitFor("the restart", () -> details.getString(R.string.device_details_restart_successful).equals(ShadowToast.getTextOfLatestToast()));
        // The restart reaches the server as a command on sendBamCMDToDevice; the test pins the cmd
        // value sent.
        assertEquals("8", lastReceived("/bss/dsds/device/sendBamCMDToDevice").getString("cmd"));
    }

    @Test
    public void unbindTheBox() {
        HomeActivity home = homeWithBox("13800000206", "860000000000206");
        Activity details = openBox(home);
        details.findViewById(R.id.unbindDevice).performClick();
        confirmDialog();
        waitFor("the box unbound", details::isFinishing);
        // Unbinding must empty the shared device list and the home tabs, and drop the box's name
        // from the screen.
        waitFor("no box left", () -> DataTransfer.INSTANCE.getDevices().isEmpty());
        waitFor("no SIM tab left", () -> simTabs(home).isEmpty());
        assertFalse(visibleTexts(home).contains("SimBox 0206"));
    }
}
