package com.lansatra.simbox.keyboard;

/**
 * Settings of the secure keyboard, set fluently.
 */
public class SecurityConfigure {

    private KeyboardType defaultKeyboardType = KeyboardType.LETTER;

    public SecurityConfigure setDefaultKeyboardType(KeyboardType defaultKeyboardType) {
        this.defaultKeyboardType = defaultKeyboardType;
        return this;
    }
}
