// Stand-in for the Linphone SIP library (old Java API, served nowhere): the parameters and custom SIP headers of a call.
package org.linphone.core;

import java.util.LinkedHashMap;
import java.util.Map;

public class LinphoneCallParams {
    private final Map<String, String> headers = new LinkedHashMap<>();
    private boolean lowBandwidth;

    public void enableLowBandwidth(boolean enable) {
        lowBandwidth = enable;
    }

    public void addCustomHeader(String name, String value) {
        headers.put(name, value);
    }

    public String getCustomHeader(String name) {
        return headers.get(name);
    }

    @Override
    public String toString() {
        return "LinphoneCallParams{lowBandwidth=" + lowBandwidth + ", headers=" + headers + "}";
    }
}
