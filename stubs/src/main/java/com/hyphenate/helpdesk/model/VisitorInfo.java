// Stand-in for the Easemob customer-service SDK's VisitorInfo (not served by any registry; a chat service):
// who the visitor is, handed to the chat screen.
package com.hyphenate.helpdesk.model;

import java.io.Serializable;

public class VisitorInfo implements Serializable {
    private String name;
    private String nickName;

    public VisitorInfo name(String name) {
        this.name = name;
        return this;
    }

    public VisitorInfo nickName(String nickName) {
        this.nickName = nickName;
        return this;
    }
}
