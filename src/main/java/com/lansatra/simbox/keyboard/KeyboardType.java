package com.lansatra.simbox.keyboard;

/**
 * Layouts of the secure keyboard.
 */
public enum KeyboardType {
    LETTER,
}
