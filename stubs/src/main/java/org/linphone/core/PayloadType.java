// Stand-in for the Linphone SIP library (old Java API, served nowhere): an audio codec of the core.
package org.linphone.core;

public class PayloadType {
    private final String mime;
    boolean enabled = true;

    PayloadType(String mime) {
        this.mime = mime;
    }

    public String getMime() {
        return mime;
    }
}
