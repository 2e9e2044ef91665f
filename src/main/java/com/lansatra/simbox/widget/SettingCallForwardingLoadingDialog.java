package com.lansatra.simbox.widget;

import android.content.Context;

import com.lansatra.simbox.R;

/**
 * Shown while a call forwarding setting is being saved on the box.
 */
public class SettingCallForwardingLoadingDialog extends RxDialog {

    public SettingCallForwardingLoadingDialog(Context context, float widthScale, float alpha, int gravity) {
        super(context, widthScale, alpha, gravity);
        // The window is already sized by the base constructor when the content is set.
        setContentView(R.layout.dialog_setting_call_forwarding_loading);
    }
}
