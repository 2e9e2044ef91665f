// Stand-in for the Linphone SIP library's core (old Java API, served nowhere); LinphoneCoreImpl does the work.
package org.linphone.core;

/**
 * This interface has no iterate(), unlike the library's LinphoneCore, where the app must call
 * iterate() on a timer. Here LinphoneCoreImpl drains its own events on the main looper, so callers
 * never poll.
 */
public interface LinphoneCore {
    enum RegistrationState { RegistrationNone, RegistrationProgress, RegistrationOk, RegistrationCleared, RegistrationFailed }

    enum LinphoneLimeState { Disabled, Preferred, Mandatory }

    void addListener(LinphoneCoreListener listener);

    LinphoneProxyConfig createProxyConfig(String identity, String proxy, String route, boolean enableRegister);

    void addProxyConfig(LinphoneProxyConfig cfg) throws LinphoneCoreException;

    void removeProxyConfig(LinphoneProxyConfig cfg);

    LinphoneProxyConfig[] getProxyConfigList();

    LinphoneProxyConfig getDefaultProxyConfig();

    void setDefaultProxyConfig(LinphoneProxyConfig cfg);

    void addAuthInfo(LinphoneAuthInfo info);

    void removeAuthInfo(LinphoneAuthInfo info);

    LinphoneAuthInfo findAuthInfo(String username, String realm, String domain);

    void refreshRegisters();

    void setNetworkReachable(boolean reachable);

    boolean isNetworkReachable();

    LinphoneCall inviteAddressWithParams(LinphoneAddress to, LinphoneCallParams params) throws LinphoneCoreException;

    LinphoneCallParams createCallParams(LinphoneCall call);

    void acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) throws LinphoneCoreException;

    void terminateCall(LinphoneCall call);

    void declineCall(LinphoneCall call, Reason reason);

    void terminateAllCalls();

    boolean isInConference();

    void terminateConference();

    LinphoneCall getCurrentCall();

    LinphoneCall[] getCalls();

    int getCallsNb();

    boolean isIncall();

    void muteMic(boolean muted);

    boolean isMicMuted();

    void enableSpeaker(boolean on);

    boolean isSpeakerEnabled();

    void sendDtmf(char digit);

    void stopDtmf();

    PayloadType[] getAudioCodecs();

    void enablePayloadType(PayloadType pt, boolean enable) throws LinphoneCoreException;

    LinphoneAddress interpretUrl(String url) throws LinphoneCoreException;

    LinphoneChatRoom getChatRoom(LinphoneAddress peer);

    LinphoneLimeState getLimeEncryption();

    void destroy();
}
