/*
 * Carries no data: a class with no fields, whose only constructor takes no arguments.
 */
package com.lansatra.simbox.events;

/**
 * linphone service ready
 *
 */

public class LinphoneServiceReady {
    public LinphoneServiceReady() {
        super();
    }
}
