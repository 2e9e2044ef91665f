/*
 * Checks the personal info screen. The account appears masked both on home and in the account
 * field. An avatar picked from the gallery or taken with the camera passes through a crop request
 * and ends up as a JPEG named after the account in the app's pictures folder. The test answers
 * each activity started for a result itself: crop checks the crop intent and registers a cropped
 * image with the shadow content resolver before it delivers the result.
 */
package com.lansatra.simbox.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lansatra.simbox.R;
import com.lansatra.simbox.account.AccountTestBase;
import com.lansatra.simbox.view.activity.HomeActivity;
import com.lansatra.simbox.view.activity.PersonalInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest extends AccountTestBase {

    @Test
    public void anAvatarFromTheGalleryOrTheCameraIsKeptBesideTheMaskedAccount() {
        HomeActivity home = logIn("13800000901");
        Activity settings = openSettings(home);
        assertTrue(visibleTexts(home).contains("+86 138****0901"));
        settings.findViewById(R.id.llAccount).performClick();
        Activity info = next(settings);
        assertTrue(info instanceof PersonalInfoActivity);
        assertEquals("+86 138****0901", ((TextView) info.findViewById(R.id.tvAccount)).getText().toString());

        info.findViewById(R.id.llHead).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView choices = sheet.findViewById(R.id.recyclerView);
        // The sheet's recycler view needs a layout pass before getChildAt returns rows; the action
        // checks below show that row 0 opens the gallery and row 1 the camera.
        layOut(choices);
        choices.getChildAt(0).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // The file name embeds the account number, and the same path is expected for both sources.
        File kept = new File(info.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "JPEG_HEADER_13800000901.jpg");
        crop(info, picked);
        waitFor("the avatar kept", kept::exists);

        // The file is deleted after the gallery round, so the second wait can only pass once the
        // camera photo has been written.
        assertTrue(kept.delete());
        info.findViewById(R.id.llHead).performClick();
        choices.getChildAt(1).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera returns no data intent; the image is at the EXTRA_OUTPUT URI the app put on
        // the capture intent, and the crop request must name that same URI.
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop(info, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        waitFor("the photo kept", kept::exists);
    }

    /** The crop screen takes the image and writes a square one where it was asked to. */
    private static void crop(Activity info, Uri image) {
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(image, crop.intent.getData());
        // The output is registered before the result is delivered, so it is readable when the
        // result is handled.
        cropped(info, crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    /** The crop screen's output: a square image at the URI it was given. */
    private static void cropped(Activity activity, Uri output) {
        // A 64 by 64 bitmap in one colour, encoded as PNG, is the cropped square.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(png.toByteArray()));
    }
}
