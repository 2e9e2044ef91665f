package com.lansatra.simbox.shortcutbadger;

/**
 * An exception that can occur when executing a badge.
 */

public class ShortcutBadgeException extends Exception {
    public ShortcutBadgeException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying exception as the cause.
     */
    public ShortcutBadgeException(String message, Exception e) {
        super(message, e);
    }

}
