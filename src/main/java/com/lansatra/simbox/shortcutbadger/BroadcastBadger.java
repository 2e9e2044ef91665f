/*
 * Sends the badge count as one implicit broadcast with the count and the launcher component's
 * package and class. Only launchers that listen for this action show it. getSupportLaunchers
 * returns an empty list.
 */
package com.lansatra.simbox.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.List;

/**
 * Sends the badge count to the launcher with the common BADGE_COUNT_UPDATE broadcast.
 */
public class BroadcastBadger implements Badger {
    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    @Override
    public void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException {
        // BadgerService catches this exception and logs it.
        if (componentName == null) {
            throw new ShortcutBadgeException("no launcher component");
        }
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", badgeCount);
        intent.putExtra("badge_count_package_name", componentName.getPackageName());
        intent.putExtra("badge_count_class_name", componentName.getClassName());
        // No reply comes back, so the caller cannot tell whether any launcher drew the badge.
        context.sendBroadcast(intent);
    }

    @Override
    public List<String> getSupportLaunchers() {
        return Collections.emptyList();
    }
}
