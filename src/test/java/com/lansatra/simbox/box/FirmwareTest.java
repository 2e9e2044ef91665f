/*
 * Tests the firmware screen of a box's details, once for a box with newer firmware offered and
 * once for a box already at the latest. The test sets the box's current and offered versions on
 * the SimBox object before login. openFirmware then logs in with one SIM in use and opens the
 * screen from the details. Checks wait on the update button's visibility and on the commands the
 * box records.
 */
package com.lansatra.simbox.box;

import android.app.Activity;
import android.view.View;

import com.lansatra.simbox.R;
import com.lansatra.simbox.view.activity.FirmwareUpdateActivity;
import com.lansatra.simbox.view.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.simbox.SimBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FirmwareTest extends BoxTestBase {

    /** Logs in as phone, takes the SIM of the box imei and opens its firmware screen from the box's details. */
    private static Activity openFirmware(String phone, String imei) {
        // One SIM in use is enough to reach the box details.
        HomeActivity home = logInAndTakeSims(phone, imei, 1);
        Activity details = openBox(home);
        details.findViewById(R.id.llDeviceUpdate).performClick();
        return next(details);
    }

    @Test
    public void checkTheBoxFirmwareAndUpdateIt() {
        SimBox box = box("860000000000301", "460001234500031", "13900000031");
        // Current SB_V1.0, offered SB_V1.1; the screen is expected to show only the part from V
        // on, V1.1.
        box.setFirmware("SB_V1.0", "SB_V1.1");
        Activity firmware = openFirmware("13800000301", "860000000000301");
        assertTrue(firmware instanceof FirmwareUpdateActivity);
        View update = firmware.findViewById(R.id.mBtnFirmwareUpdate);
        waitFor("the new firmware offered", () -> update.getVisibility() == View.VISIBLE);
        assertEquals("V1.1", text(firmware, R.id.tvFirmVersion));

        update.performClick();
        confirmDialog();
        // After the confirmed update, the button and the update panel are both gone and the prompt
        // switches to the new_firmware text.
        waitFor("the box updated", () -> update.getVisibility() == View.GONE
                && firmware.findViewById(R.id.llUpdateFirmware).getVisibility() == View.GONE);
        assertEquals(firmware.getString(R.string.new_firmware), text(firmware, R.id.mTvVersionPrompt));
        assertEquals("V1.1", text(firmware, R.id.tvFirmVersion));
        assertTrue(box.records().contains("command 11660022"));
    }

    @Test
    public void anUpToDateBoxShowsItsVersionAsTheLatest() {
        SimBox box = box("860000000000302", "460001234500032", "13900000032");
        box.setFirmware("SBX_V3.4", "SBX_V3.4");
        Activity firmware = openFirmware("13800000302", "860000000000302");
        // Waits until the box has recorded the command the screen sends; idle then lets the reply
        // reach the screen before the texts are read.
        waitFor("the box asked", () -> box.records().contains("command 11660023"));
        idle();
        assertEquals("V3.4", text(firmware, R.id.tvFirmVersion));
        assertEquals("Your firmware is the latest version", text(firmware, R.id.mTvVersionPrompt));
        assertEquals(View.GONE, firmware.findViewById(R.id.mBtnFirmwareUpdate).getVisibility());
    }
}
