/*
 * NestedScrollView that catches any Exception thrown by the parent's onSizeChanged and prints it,
 * so a failure while resizing does not leave the layout pass.
 */
package com.lansatra.simbox.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

public class BugNestedScrollView extends NestedScrollView {

    public BugNestedScrollView(@NonNull Context context) {
        super(context);
    }

    public BugNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BugNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        try {
            // On an exception the parent's resize handling stops partway, and nothing else is done
            // to make up for it.
            super.onSizeChanged(w, h, oldw, oldh);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
