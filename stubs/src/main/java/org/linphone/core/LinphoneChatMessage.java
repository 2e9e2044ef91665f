// Stand-in for the Linphone SIP library (old Java API, served nowhere): one SIP MESSAGE with its custom headers and delivery state.
package org.linphone.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only onLinphoneChatMessageStateChanged is ever called here, on the one listener set (a later
 * setListener replaces it), and State stops at four values. Unlike the library, no file-transfer
 * or progress callback ever fires.
 */
public class LinphoneChatMessage {
    public enum State {
        Idle, InProgress, Delivered, NotDelivered;

        public int value() {
            return ordinal();
        }
    }

    public interface LinphoneChatMessageListener {
        void onLinphoneChatMessageStateChanged(LinphoneChatMessage msg, State state);

        /** Custom-build callback: the peer reports the arrival of a message (its token and code). */
        void uCLinphoneChatMessageFileReceivedArriveID(LinphoneChatMessage msg, String token, String code);

        void onLinphoneChatMessageFileTransferReceived(LinphoneChatMessage msg, LinphoneContent content, LinphoneBuffer buffer);

        void onLinphoneChatMessageFileTransferSent(LinphoneChatMessage msg, LinphoneContent content, int offset, int size, LinphoneBuffer buffer);

        void onLinphoneChatMessageFileTransferProgressChanged(LinphoneChatMessage msg, LinphoneContent content, int offset, int total);
    }

    private final String text;
    private final long time = System.currentTimeMillis();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final ErrorInfo errorInfo = new ErrorInfo();
    private State state = State.Idle;
    private LinphoneChatMessageListener listener;

    LinphoneChatMessage(String text) {
        this.text = text;
    }

    void setState(State state) {
        this.state = state;
        if (listener != null) {
            listener.onLinphoneChatMessageStateChanged(this, state);
        }
    }

    public void setListener(LinphoneChatMessageListener listener) {
        this.listener = listener;
    }

    public void addCustomHeader(String name, String value) {
        headers.put(name, value);
    }

    public String getCustomHeader(String name) {
        return headers.get(name);
    }

    public String getText() {
        return text;
    }

    public long getTime() {
        return time;
    }

    public State getStatus() {
        return state;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }
}
