/*
 * An AppCompatEditText subclass that adds no behaviour of its own; its three constructors pass the
 * context, attributes and default style attribute straight to the matching superclass
 * constructors.
 */
package com.lansatra.simbox.keyboard;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * Security EditText
 *
 */

public class SecurityEditText extends AppCompatEditText {

    public SecurityEditText(Context context) {
        super(context);
    }

    public SecurityEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SecurityEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
