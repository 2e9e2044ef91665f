/*
 * Holds a single firstChar string behind a plain getter and setter.
 */
package com.lansatra.simbox.entity;

public class ContactListEntity {
    String firstChar;

    public String getFirstChar() {
        return firstChar;
    }

    public void setFirstChar(String firstChar) {
        this.firstChar = firstChar;
    }
}
