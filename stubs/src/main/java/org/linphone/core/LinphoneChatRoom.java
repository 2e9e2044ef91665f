// Stand-in for the Linphone SIP library (old Java API, served nowhere): the SIP MESSAGE conversation with one peer.
package org.linphone.core;

public class LinphoneChatRoom {
    private final LinphoneCoreImpl core;
    private final LinphoneAddress peer;

    LinphoneChatRoom(LinphoneCoreImpl core, LinphoneAddress peer) {
        this.core = core;
        this.peer = peer;
    }

    public LinphoneAddress getPeerAddress() {
        return peer;
    }

    public LinphoneChatMessage createLinphoneChatMessage(String text) {
        return new LinphoneChatMessage(text);
    }

    public void sendChatMessage(LinphoneChatMessage message) {
        core.sendMessage(this, message);
    }

    /** The stand-in keeps no unread count, so there is nothing to mark. */
    public void markAsRead() {
    }

    /** End-to-end (LIME) encryption is not available in the stand-in. */
    public boolean islimeAvailable() {
        return false;
    }
}
