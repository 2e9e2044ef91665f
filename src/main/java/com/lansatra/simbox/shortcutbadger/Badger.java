package com.lansatra.simbox.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * The interface that should be implemented by concrete implementations.
 */

public interface Badger {
    /**
     * Executes the badge behaviour on the specified component with the specified badge count.
     */
    void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException;

    /**
     * @return The list of launchers that the badge will work on.
     */
    List<String> getSupportLaunchers();
}
