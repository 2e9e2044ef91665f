/*
 * Tests of binding a SIM box to the account by typed IMEI and password, by a scanned QR code, and
 * from the add-your-box screen shown after registration. Each seeds a box with box(), logs in, and
 * runs the UI until the binding screen closes. It then checks the personal tab or DataTransfer's
 * device and SIM lists. The QR test feeds camera frames built by frame() into the Robolectric
 * camera shadow.
 */
package com.lansatra.simbox.box;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lansatra.simbox.R;
import com.lansatra.simbox.bean.DataTransfer;
import com.lansatra.simbox.qrcode.zxing.activity.CaptureActivity;
import com.lansatra.simbox.view.activity.BeginAddDeviceActivity;
import com.lansatra.simbox.view.activity.HomeActivity;
import com.lansatra.simbox.view.activity.InputImeiBindDeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BindBoxTest extends BoxTestBase {

    @Test
    public void bindByTypingImeiAndPasswordListsTheBoxOnTheMeTab() throws Exception {
        // Two cards are given here, matching the two SIMs asserted at 563.
        box("860000000000101", "460001234500001", "13900000001", "460011234500002", "13900000002");
        HomeActivity home = logIn("13800000101");
        // The first home fragment shows a tip when no box is bound; tapping it opens the IMEI
        // input screen.
        home.adapter.getFragments().get(0).getView().findViewById(R.id.tvEmptyDeviceTip2).performClick();
        Activity input = next(home);
        type(input, R.id.mEtBoxImei, "860000000000101");
        type(input, R.id.mEtBoxPwd, BOX_PASSWORD);
        input.findViewById(R.id.mBtnDone).performClick();
        waitFor("the box bound", input::isFinishing);

        ListView boxes = personalTab(home);
        waitFor("the box listed", () -> boxes.getAdapter().getCount() == 3);
        assertTrue(visibleTexts(home).containsAll(Arrays.asList("SimBox 0101", "860000000000101", "Not purchased")));
        assertEquals(2, DataTransfer.INSTANCE.getSims().size());
    }

    @Test
    public void bindByScanningTheBoxQrCode() throws Exception {
        box("860000000000102", "460001234500003", "13900000003");
        HomeActivity home = logIn("13800000102");
        personalTab(home);
        // Fragment 3 is read after personalTab has shown it, so its view exists.
        home.adapter.getFragments().get(3).getView().findViewById(R.id.bindDevice).performClick();
        idle();
        CaptureActivity capture = next(home);
        SurfaceView preview = capture.findViewById(R.id.svCapture);
        // Robolectric's fake surface holder does not call its callbacks by itself; calling
        // surfaceCreated lets the capture screen start the camera used below.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // Text that is not a box's code gives a toast and leaves the scanner open.
        shadowOf(capture.getCamera()).invokePreviewCallback(frame(capture.getCamera(), "not a box"));
        assertEquals(capture.getString(R.string.capture_not_box_code), ShadowToast.getTextOfLatestToast());
        assertFalse(capture.isFinishing());

        // A box's code is JSON holding its imei and pwd; decoding it starts the adding screen,
        // which binds the box.
        shadowOf(capture.getCamera()).invokePreviewCallback(frame(capture.getCamera(), "{\"imei\":\"860000000000102\",\"pwd\":\"" + BOX_PASSWORD + "\"}"));
        Activity adding = next(capture);
        assertTrue(adding instanceof BeginAddDeviceActivity);
        waitFor("the box bound", adding::isFinishing);
        waitFor("the box listed", () -> DataTransfer.INSTANCE.getDevices().size() == 1);
        assertEquals("860000000000102", DataTransfer.INSTANCE.getDevices().get(0).get("imei"));
    }

    @Test
    public void afterRegisteringTheAddYourBoxScreenBindsByImeiAndCloses() {
        box("860000000000103", "460001234500004", "13900000004");
        HomeActivity first = logIn("13800000103");
        // The TYPE_REGISTER extra opens home as it is after a registration, so it starts the
        // add-your-box screen.
        HomeActivity home = start(new Intent(first, HomeActivity.class).putExtra("TYPE_REGISTER", true));
        Activity adding = next(home);
        assertTrue(adding instanceof BeginAddDeviceActivity);
        adding.findViewById(R.id.btnInputImei).performClick();
        Activity input = next(adding);
        assertTrue(input instanceof InputImeiBindDeviceActivity);
        type(input, R.id.mEtBoxImei, "860000000000103");
        type(input, R.id.mEtBoxPwd, BOX_PASSWORD);
        input.findViewById(R.id.mBtnDone).performClick();
        // Binding from there closes both the adding screen and the input screen.
        waitFor("the adding screen closed", adding::isFinishing);
        assertTrue(input.isFinishing());
    }

    /** An NV21 preview frame of the camera's size with the text drawn as a QR code in its middle. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // All bytes start at 0xff, a white luma background for the dark modules.
        Arrays.fill(frame, (byte) 0xff);
        // The code takes three quarters of the shorter side, leaving a white margin for the
        // decoder.
        int side = Math.min(size.width, size.height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        int left = (size.width - side) / 2;
        int top = (size.height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Only luma bytes are written, row y at offset (top + y) * width; the chroma bytes
                // stay as filled.
                if (code.get(x, y)) frame[(top + y) * size.width + left + x] = 0;
            }
        }
        return frame;
    }
}
