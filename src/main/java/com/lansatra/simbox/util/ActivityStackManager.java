/*
 * A single instance, registered as activity lifecycle callbacks, pushes each activity when it is
 * created and removes it when it is destroyed. currentActivity reads the newest one left, and
 * goToCurrentActivity brings it forward. All other lifecycle callbacks are empty, and the stack is
 * only touched under the instance lock.
 */
package com.lansatra.simbox.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lansatra.simbox.view.activity.BaseActivity;

import java.util.Stack;

/**
 * The app's live activities in creation order, fed by the activity lifecycle callbacks.
 */
public class ActivityStackManager implements Application.ActivityLifecycleCallbacks {

    private static final ActivityStackManager INSTANCE = new ActivityStackManager();
    /**
     * Kept in creation order. remove can take an entry from the middle, because activities may be
     * destroyed in any order.
     */
    private final Stack<Activity> activities = new Stack<>();

    public static ActivityStackManager getInstance() {
        return INSTANCE;
    }

    /**
     * The newest activity still alive, or null when there is none.
     */
    public synchronized Activity currentActivity() {
        return activities.isEmpty() ? null : activities.peek();
    }

    /**
     * Brings the newest activity to the front (from outside an activity, e.g. a notification).
     */
    public void goToCurrentActivity(Context context) {
        Activity activity = currentActivity();
        if (activity == null || context == null) return;
        Intent intent = new Intent();
        intent.setComponent(activity.getComponentName());
        // NEW_TASK allows starting from a context that is not an activity. REORDER_TO_FRONT moves
        // the existing instance to the front instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A BaseActivity that declines is never tracked; other activities are always pushed.
        if (activity instanceof BaseActivity && !((BaseActivity) activity).needAddToStack()) return;
        activities.push(activity);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        // Removing an activity that was never pushed leaves the stack unchanged.
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
