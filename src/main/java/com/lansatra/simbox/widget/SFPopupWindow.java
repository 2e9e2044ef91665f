/*
 * PopupWindow that, on API 24 and later, places drop-downs by computed coordinates instead of the
 * platform's anchor placement.
 */
package com.lansatra.simbox.widget;

import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class SFPopupWindow extends PopupWindow {

    public SFPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public SFPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        // On API 25 and later this constructor shows the popup at once under contentView, with
        // width and height passed as the x and y offsets.
        if (android.os.Build.VERSION.SDK_INT >= 25) {
            showAsDropDown1(this, contentView, width, height);
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            // Uses x 0 and y equal to the anchor's top in the window plus its height; e.g. top 200
            // and height 48 give y 248.
            showAtLocation(anchor, Gravity.NO_GRAVITY, 0, location[1] + anchor.getHeight() + 0);
        } else {
            super.showAsDropDown(anchor);
        }
    }

    /**
     * @param vPopParent 弹出父布局
     */
    public void showAsDropDown1(PopupWindow popupWindow, View vPopParent, int xoff, int yoff) {
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            Rect result = new Rect();
            vPopParent.getGlobalVisibleRect(result);
            // Sets the popup's height to the space below the parent's visible area, e.g. a
            // 1920-pixel screen minus a bottom edge of 400 gives 1520.
            popupWindow.setHeight(vPopParent.getResources().getDisplayMetrics().heightPixels - result.bottom);
            popupWindow.showAsDropDown(vPopParent, xoff, yoff);
        } else {
            popupWindow.showAsDropDown(vPopParent, xoff, yoff);
        }
    }
}
