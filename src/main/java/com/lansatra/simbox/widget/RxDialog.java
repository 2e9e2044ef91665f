package com.lansatra.simbox.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the plain dialogs in this package: no title bar, transparent window background, and
 * optionally a width (as a fraction of the screen width), a window alpha and a gravity.
 */
public class RxDialog extends Dialog {

    public RxDialog(Context context) {
        super(context);
        // Must come before any setContentView, as Android requires window features to be requested
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public RxDialog(Context context, float widthScale, float alpha, int gravity) {
        this(context);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is a fraction of the screen width. 1080 px at 0.8 gives 864 px.
        params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * widthScale);
        params.alpha = alpha;
        params.gravity = gravity;
        // Changes to params take effect only once they are set back on the window.
        getWindow().setAttributes(params);
    }
}
