// Stand-in for the Easemob customer-service SDK's Message (not served by any registry; a chat service): a chat
// message and whether it was sent or received.
package com.hyphenate.chat;

public class Message {
    public enum Direct {
        SEND, RECEIVE
    }

    private final Direct direct;

    public Message(Direct direct) {
        this.direct = direct;
    }

    public Direct direct() {
        return direct;
    }
}
