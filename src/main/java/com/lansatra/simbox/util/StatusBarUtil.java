package com.lansatra.simbox.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lansatra.simbox.R;

/**
 * Status-bar and navigation-bar styling of the screens.
 */
public class StatusBarUtil {

    /**
     * Dark status-bar icons (for a light bar), from Android M on.
     */
    public static void StatusBarLightMode(Activity activity) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so below that nothing changes.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        View decor = activity.getWindow().getDecorView();
        // OR-ed in, so the other visibility flags already set stay.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Dark status-bar icons over the given colour.
     */
    public static void StatusBarLightModeWithColor(Activity activity, int colorRes) {
        if (activity == null) return;
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        StatusBarLightMode(activity);
    }

    /**
     * A transparent status bar with light icons, the layout drawn beneath it.
     */
    public static void transparencyBar(Activity activity) {
        if (activity == null) return;
        Window window = activity.getWindow();
        // setStatusBarColor takes effect only with translucent status cleared and system bar
        // backgrounds drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // The light-status flag is removed, so the icons are light.
        int flags = decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        // The layout is drawn beneath the status bar, with insets kept stable when bars change.
        decor.setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * The home screen's navigation bar is white.
     */
    public static void setHomeNavigationColor(Activity activity) {
        // activity must not be null here.
        activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, R.color.white));
    }
}
