package com.lansatra.simbox.account;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.lansatra.simbox.AppTestBase;
import com.lansatra.simbox.R;
import com.lansatra.simbox.bean.DataTransfer;
import com.lansatra.simbox.view.activity.HomeActivity;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Steps of the account and settings screens that several jobs take. */
public abstract class AccountTestBase extends AppTestBase {

    /** The login screen the launcher opens, with the intro and the permission guide already seen. */
    protected static Activity loginScreen() {
        // The two flags are set before the launcher starts, so the screen after the launcher is
        // the login screen.
        grantPermissions();
        DataTransfer.INSTANCE.setFirstGuide(false);
        DataTransfer.INSTANCE.setFirstOpen(false);
        return next(startLauncher());
    }

    /** Fills the login form and taps "Log in". */
    protected static void logInWith(Activity login, String number, String password) {
        type(login, R.id.edNumber, number);
        type(login, R.id.edPwd, password);
        login.findViewById(R.id.login).performClick();
    }

    /** Types the six digits into the boxes of the SMS code screen, one box each. */
    protected static void typeSmsCode(Activity activity, String code) {
        int[] boxes = {R.id.vercode1, R.id.vercode2, R.id.vercode3, R.id.vercode4, R.id.vercode5, R.id.vercode6};
        for (int i = 0; i < boxes.length; i++) {
            // The code needs at least six characters, or substring throws. For "482913", box
            // vercode3 gets "2".
            type(activity, boxes[i], code.substring(i, i + 1));
        }
        // Idles once all six boxes are filled, so whatever the last digit sets off runs before the
        // caller checks.
        idle();
    }

    /** The settings screen, opened from the "Me" tab of home as the user does. */
    protected static Activity openSettings(HomeActivity home) {
        home.findViewById(R.id.personal).performClick();
        idle();
        home.findViewById(R.id.rightImageTwo).performClick();
        return next(home);
    }

    /** Lays a list out at screen size, as the next frame would, so that its rows can be tapped. */
    protected static void layOut(View list) {
        // Both sizes are EXACTLY 1080 by 1920. Without measure and layout the list has no child
        // views, and getChildAt returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** What the server was sent last on this path. */
    protected static JSONObject last(String path) {
        List<JSONObject> sent = server.received(path);
        // Throws if nothing was sent on the path, since get(-1) is out of bounds.
        return sent.get(sent.size() - 1);
    }

    /** Taps the confirm button of the dialog on screen. */
    protected static void confirmDialog() {
        // This is the dialog shown most recently. If none was shown it is null and the click
        // throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_confirm).performClick();
        idle();
    }
}
