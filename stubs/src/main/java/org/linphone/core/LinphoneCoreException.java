// Stand-in for the Linphone SIP library (old Java API, served nowhere).
package org.linphone.core;

public class LinphoneCoreException extends Exception {
    public LinphoneCoreException(String message) {
        super(message);
    }
}
