/*
 * Soft-keyboard helpers for activities: two methods toggle the input method, and catchKeyBoard
 * watches the window's layout passes to report keyboard opens and closes to a listener.
 */
package com.lansatra.simbox.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public interface OnKeyBoardListener {
        void onKeyBoardShow(Boolean isShow, int keyBoardHeight);
    }

    public static void showSoftInputUsingToggle(Activity activity) {
        toggle(activity, InputMethodManager.SHOW_FORCED);
    }

    public static void hideSoftInputUsingToggle(Activity activity) {
        toggle(activity, 0);
    }

    /**
     * Shared by both public methods; it skips a null activity or a missing input method service,
     * and the hide path differs only by passing 0 as the show flags.
     */
    private static void toggle(Activity activity, int showFlags) {
        if (activity == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.toggleSoftInput(showFlags, 0);
    }

    /**
     * Tells the listener each time the soft keyboard opens or closes, with its height in pixels:
     * the part of the window hidden at the bottom, counted as a keyboard when over a quarter of it.
     */
    public static void catchKeyBoard(Activity activity, final OnKeyBoardListener listener) {
        if (activity == null || listener == null) return;
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
            // Null until the first layout pass, so the first pass always reports; after that only
            // a change of state is reported.
            private Boolean shown;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                // Example: root height 2000 and visible bottom 1200 give 800 hidden pixels, over
                // 2000/4 = 500, so it is shown; 300 hidden pixels count as closed and report
                // height 0.
                int height = root.getRootView().getHeight() - visible.bottom;
                boolean isShow = height > root.getRootView().getHeight() / 4;
                if (shown == null || shown != isShow) {
                    shown = isShow;
                    listener.onKeyBoardShow(isShow, isShow ? height : 0);
                }
            }
        });
    }
}
