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

import java.io.File;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest extends AccountTestBase {

    @Test
    public void anAvatarFromTheGalleryIsKeptBesideTheAccount() throws Exception {
        HomeActivity home = logIn("13800000901");
        Activity settings = openSettings(home);
        assertTrue(visibleTexts(home).contains("+86 138****0901"));
        settings.findViewById(R.id.llAccount).performClick();
        Activity info = next(settings);
        assertTrue(info instanceof PersonalInfoActivity);
        assertTrue(((TextView) info.findViewById(R.id.tvAccount)).getText().toString().replace(" ", "").contains("13800000901"));

        info.findViewById(R.id.llHead).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView choices = sheet.findViewById(R.id.recyclerView);
        layOut(choices);
        choices.getChildAt(0).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File picked = new File(info.getCacheDir(), "beach.png");
        writeImage(Uri.fromFile(picked), info);
        shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        writeImage(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), info);
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        File kept = new File(info.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "JPEG_HEADER_13800000901.jpg");
        waitFor("the avatar kept", kept::exists);
    }

    private static void writeImage(Uri uri, Activity activity) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
