// Stand-in for the Linphone SIP library (old Java API, served nowhere): the core's callbacks.
package org.linphone.core;

public interface LinphoneCoreListener {
    void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message);

    void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message);

    void messageReceived(LinphoneCore lc, LinphoneChatRoom room, LinphoneChatMessage message);
}
