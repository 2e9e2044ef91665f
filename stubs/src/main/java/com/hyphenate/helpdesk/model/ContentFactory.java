// Stand-in for the Easemob customer-service SDK's ContentFactory (not served by any registry; a chat service).
package com.hyphenate.helpdesk.model;

public class ContentFactory {
    public static VisitorInfo createVisitorInfo(Object content) {
        return new VisitorInfo();
    }
}
