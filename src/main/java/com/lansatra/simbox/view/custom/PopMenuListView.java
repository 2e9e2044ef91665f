/*
 * Sizes a ListView so its width fits its widest attached child plus horizontal padding, leaving
 * height measurement to ListView.
 */
package com.lansatra.simbox.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PopMenuListView extends ListView {

    public PopMenuListView(Context context) {
        super(context);
    }

    public PopMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int max = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            // Each attached child is measured with unconstrained width and the list's height spec.
            // With no children yet the width is only the padding; children 120 and 180 px wide
            // with 8 px padding per side give exactly 196.
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
            int measuredWidth = view.getMeasuredWidth();
            if (measuredWidth > max) {
                max = measuredWidth;
            }
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(max + getPaddingLeft() + getPaddingRight(), MeasureSpec.EXACTLY), heightMeasureSpec);
    }

}
