// Stand-in for the Linphone SIP engine (served nowhere): keeps the accounts, credentials, calls and chat rooms the app sets up,
// registers them with a pretend registrar (an account registers once credentials for it are added), and carries calls and
// SIP MESSAGEs to the SIM-box stand-in (standin.simbox.SimBox) instead of a network. Every callback runs on the main looper.
package org.linphone.core;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.simbox.SimBox;

/**
 * Each post() queues an event and schedules one drain on the main looper. The drain polls until
 * the queue is empty, so events queued while another runs go out in that same drain. destroy()
 * drops any events still queued.
 */
public class LinphoneCoreImpl implements LinphoneCore {
    private static final List<LinphoneCoreImpl> CORES = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Queue<Runnable> events = new ConcurrentLinkedQueue<>();
    private final List<LinphoneCoreListener> listeners = new CopyOnWriteArrayList<>();
    private final List<LinphoneProxyConfig> proxies = new ArrayList<>();
    private final List<LinphoneAuthInfo> authInfos = new ArrayList<>();
    private final List<LinphoneCall> calls = new ArrayList<>();
    private final Map<String, LinphoneChatRoom> rooms = new HashMap<>();
    private final PayloadType[] codecs = {new PayloadType("PCMU"), new PayloadType("PCMA"), new PayloadType("G729"), new PayloadType("opus")};
    private final AudioManager audioManager;
    private LinphoneProxyConfig defaultProxy;
    private LinphoneCall currentCall;
    private boolean micMuted;
    private boolean networkReachable = true;

    LinphoneCoreImpl(LinphoneCoreListener listener, Context context) {
        listeners.add(listener);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        CORES.add(this);
    }

    /** The cores with a registered account: where the box and the server send calls and messages. */
    public static List<LinphoneCoreImpl> registered() {
        List<LinphoneCoreImpl> result = new ArrayList<>();
        for (LinphoneCoreImpl core : CORES) {
            for (LinphoneProxyConfig cfg : core.getProxyConfigList()) {
                if (cfg.isRegistered() && !result.contains(core)) {
                    result.add(core);
                }
            }
        }
        return result;
    }

    private void post(Runnable event) {
        events.add(event);
        handler.post(this::iterate);
    }

    private void iterate() {
        Runnable event;
        while ((event = events.poll()) != null) {
            event.run();
        }
    }

    @Override
    public void addListener(LinphoneCoreListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void destroy() {
        CORES.remove(this);
        events.clear();
        listeners.clear();
        calls.clear();
        currentCall = null;
    }

    // ---- accounts and registration ----

    @Override
    public LinphoneProxyConfig createProxyConfig(String identity, String proxy, String route, boolean enableRegister) {
        return new LinphoneProxyConfig(identity, proxy, route, enableRegister);
    }

    @Override
    public void addProxyConfig(LinphoneProxyConfig cfg) throws LinphoneCoreException {
        LinphoneAddress.parse(cfg.getIdentity());
        if (!proxies.contains(cfg)) {
            proxies.add(cfg);
        }
        register(cfg);
    }

    @Override
    public void removeProxyConfig(LinphoneProxyConfig cfg) {
        proxies.remove(cfg);
        if (defaultProxy == cfg) {
            defaultProxy = null;
        }
        if (cfg != null && cfg.isRegistered()) {
            post(() -> registrationState(cfg, RegistrationState.RegistrationCleared, Reason.None, 200, "Unregistration done"));
        }
    }

    @Override
    public LinphoneProxyConfig[] getProxyConfigList() {
        return proxies.toArray(new LinphoneProxyConfig[0]);
    }

    @Override
    public LinphoneProxyConfig getDefaultProxyConfig() {
        return defaultProxy;
    }

    @Override
    public void setDefaultProxyConfig(LinphoneProxyConfig cfg) {
        defaultProxy = cfg;
    }

    @Override
    public void addAuthInfo(LinphoneAuthInfo info) {
        LinphoneAuthInfo old = findAuthInfo(info.getUsername(), null, info.getDomain());
        authInfos.remove(old);
        authInfos.add(info);
        for (LinphoneProxyConfig cfg : getProxyConfigList()) {
            LinphoneAddress identity = address(cfg.getIdentity());
            if (cfg.state == RegistrationState.RegistrationFailed && identity != null && matches(info, identity.getUserName(), identity.getDomain())) {
                register(cfg);
            }
        }
    }

    @Override
    public void removeAuthInfo(LinphoneAuthInfo info) {
        authInfos.remove(info);
    }

    /**
     * Unlike the library, the realm argument is ignored. matches() compares the username exactly
     * and the domains by host without port, and a null domain on either side matches any.
     */
    @Override
    public LinphoneAuthInfo findAuthInfo(String username, String realm, String domain) {
        for (LinphoneAuthInfo info : authInfos) {
            if (matches(info, username, domain)) {
                return info;
            }
        }
        return null;
    }

    private static boolean matches(LinphoneAuthInfo info, String username, String domain) {
        return info.getUsername() != null && info.getUsername().equals(username)
                && (domain == null || info.getDomain() == null || host(info.getDomain()).equals(host(domain)));
    }

    private static String host(String domain) {
        return domain.contains(":") ? domain.substring(0, domain.indexOf(':')) : domain;
    }

    @Override
    public void refreshRegisters() {
        for (LinphoneProxyConfig cfg : getProxyConfigList()) {
            register(cfg);
        }
    }

    /** The pretend registrar: it needs the network and credentials for the identity, and takes any password. */
    private void register(LinphoneProxyConfig cfg) {
        if (!cfg.registerEnabled() || cfg.registerPending) {
            return;
        }
        cfg.registerPending = true;
        post(() -> {
            cfg.registerPending = false;
            if (!proxies.contains(cfg)) {
                return;
            }
            registrationState(cfg, RegistrationState.RegistrationProgress, Reason.None, 0, "Registration in progress");
            LinphoneAddress identity = address(cfg.getIdentity());
            if (!networkReachable) {
                registrationState(cfg, RegistrationState.RegistrationFailed, Reason.IOError, 503, "Network unreachable");
            } else if (identity == null || findAuthInfo(identity.getUserName(), null, identity.getDomain()) == null) {
                registrationState(cfg, RegistrationState.RegistrationFailed, Reason.None, 401, "Unauthorized");
            } else {
                registrationState(cfg, RegistrationState.RegistrationOk, Reason.None, 200, "Registration successful");
            }
        });
    }

    private void registrationState(LinphoneProxyConfig cfg, RegistrationState state, Reason reason, int code, String message) {
        cfg.state = state;
        cfg.getErrorInfo().set(reason, code, message);
        for (LinphoneCoreListener listener : listeners) {
            listener.registrationState(this, cfg, state, message);
        }
    }

    @Override
    public void setNetworkReachable(boolean reachable) {
        if (reachable == networkReachable) {
            return;
        }
        networkReachable = reachable;
        for (LinphoneProxyConfig cfg : getProxyConfigList()) {
            if (reachable) {
                register(cfg);
            } else if (cfg.isRegistered()) {
                post(() -> registrationState(cfg, RegistrationState.RegistrationFailed, Reason.IOError, 503, "Network unreachable"));
            }
        }
    }

    @Override
    public boolean isNetworkReachable() {
        return networkReachable;
    }

    // ---- calls ----

    @Override
    public LinphoneCall inviteAddressWithParams(LinphoneAddress to, LinphoneCallParams params) throws LinphoneCoreException {
        if (!networkReachable) {
            throw new LinphoneCoreException("Network unreachable");
        }
        LinphoneCall call = new LinphoneCall(this, to, params, new LinphoneCallParams(), CallDirection.Outgoing);
        calls.add(call);
        currentCall = call;
        callState(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
        post(() -> {
            SimBox box = SimBox.find(to.getUserName());
            if (box == null) {
                end(call, LinphoneCall.State.Error, Reason.NotFound, 404, "Not Found");
                return;
            }
            callState(call, LinphoneCall.State.OutgoingProgress, "Outgoing call in progress");
            box.onInvite(call);
        });
        return call;
    }

    /**
     * The call argument is ignored, so the params are always fresh defaults rather than built from
     * the call's current state as in the library.
     */
    @Override
    public LinphoneCallParams createCallParams(LinphoneCall call) {
        return new LinphoneCallParams();
    }

    /**
     * The params argument is ignored. The call connects with whatever params it already had.
     */
    @Override
    public void acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) throws LinphoneCoreException {
        if (call == null || !calls.contains(call) || call.state != LinphoneCall.State.IncomingReceived) {
            throw new LinphoneCoreException("No incoming call to accept");
        }
        currentCall = call;
        callState(call, LinphoneCall.State.Connected, "Connected");
        callState(call, LinphoneCall.State.StreamsRunning, "Streams running");
        SimBox box = SimBox.find(call.getRemoteAddress().getUserName());
        if (box != null) {
            box.onAnswered(call);
        }
    }

    @Override
    public void terminateCall(LinphoneCall call) {
        if (call == null || !calls.contains(call)) {
            return;
        }
        boolean declined = call.state == LinphoneCall.State.IncomingReceived;
        end(call, LinphoneCall.State.CallEnd, declined ? Reason.Declined : call.getReason(), declined ? 603 : 200, declined ? "Declined" : "Call terminated");
        SimBox box = SimBox.find(call.getRemoteAddress().getUserName());
        if (box != null) {
            box.onCallEnded(call);
        }
    }

    /**
     * The reason is ignored, unlike the library: terminateCall ends a still-ringing incoming call
     * with Declined and 603, and any other call with a plain hang-up.
     */
    @Override
    public void declineCall(LinphoneCall call, Reason reason) {
        terminateCall(call);
    }

    @Override
    public void terminateAllCalls() {
        for (LinphoneCall call : getCalls()) {
            terminateCall(call);
        }
    }

    /**
     * The stub has no conferences, so this is always false and terminateConference does nothing.
     */
    @Override
    public boolean isInConference() {
        return false;
    }

    @Override
    public void terminateConference() {
    }

    @Override
    public LinphoneCall getCurrentCall() {
        return currentCall;
    }

    @Override
    public LinphoneCall[] getCalls() {
        return calls.toArray(new LinphoneCall[0]);
    }

    @Override
    public int getCallsNb() {
        return calls.size();
    }

    @Override
    public boolean isIncall() {
        return currentCall != null;
    }

    private void callState(LinphoneCall call, LinphoneCall.State state, String message) {
        call.state = state;
        for (LinphoneCoreListener listener : listeners) {
            listener.callState(this, call, state, message);
        }
    }

    private void end(LinphoneCall call, LinphoneCall.State state, Reason reason, int code, String phrase) {
        if (!calls.remove(call)) {
            return;
        }
        if (currentCall == call) {
            currentCall = null;
        }
        if (call.errorInfo.getProtocolCode() == 0) {
            call.errorInfo.set(reason, code, phrase);
        }
        callState(call, state, phrase);
        callState(call, LinphoneCall.State.CallReleased, "Call released");
    }

    /** Network side: the peer moves a call on (OutgoingRinging, Connected when it answers, CallEnd, or Error when it refuses). */
    public void remoteCallState(LinphoneCall call, LinphoneCall.State state) {
        post(() -> {
            if (!calls.contains(call)) {
                return;
            }
            if (state == LinphoneCall.State.Error) {
                end(call, state, Reason.NotFound, 404, "Not Found");
            } else if (state == LinphoneCall.State.CallEnd) {
                end(call, state, Reason.None, 200, "Call ended by peer");
            } else if (state == LinphoneCall.State.Connected) {
                callState(call, LinphoneCall.State.Connected, "Connected");
                callState(call, LinphoneCall.State.StreamsRunning, "Streams running");
            } else {
                callState(call, state, state.name());
            }
        });
    }

    /** Network side: a peer calls this core; the headers come with the INVITE. */
    public LinphoneCall receiveCall(String fromUser, Map<String, String> headers) {
        LinphoneCallParams remote = new LinphoneCallParams();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            remote.addCustomHeader(header.getKey(), header.getValue());
        }
        LinphoneCall call = new LinphoneCall(this, peer(fromUser), new LinphoneCallParams(), remote, CallDirection.Incoming);
        post(() -> {
            calls.add(call);
            callState(call, LinphoneCall.State.IncomingReceived, "Incoming call");
        });
        return call;
    }

    // ---- audio ----

    @Override
    public void muteMic(boolean muted) {
        micMuted = muted;
    }

    @Override
    public boolean isMicMuted() {
        return micMuted;
    }

    @Override
    public void enableSpeaker(boolean on) {
        audioManager.setSpeakerphoneOn(on);
    }

    @Override
    public boolean isSpeakerEnabled() {
        return audioManager.isSpeakerphoneOn();
    }

    @Override
    public void sendDtmf(char digit) {
        SimBox box = currentCall == null ? null : SimBox.find(currentCall.getRemoteAddress().getUserName());
        if (box != null) {
            box.onDtmf(digit);
        }
    }

    /** DTMF is sent as a whole digit, so no tone is left to stop. */
    @Override
    public void stopDtmf() {
    }

    @Override
    public PayloadType[] getAudioCodecs() {
        return codecs;
    }

    /**
     * Only the codec's flag changes. The four codecs are fixed, and no call here negotiates
     * codecs, so enabling or disabling one has no effect on calls.
     */
    @Override
    public void enablePayloadType(PayloadType pt, boolean enable) throws LinphoneCoreException {
        pt.enabled = enable;
    }

    // ---- SIP MESSAGE ----

    @Override
    public LinphoneAddress interpretUrl(String url) throws LinphoneCoreException {
        return LinphoneAddress.parse(url.contains("@") || url.startsWith("sip") ? url : "sip:" + url + "@" + domain());
    }

    @Override
    public LinphoneChatRoom getChatRoom(LinphoneAddress peer) {
        String key = peer.getUserName() + "@" + peer.getDomain();
        LinphoneChatRoom room = rooms.get(key);
        if (room == null) {
            room = new LinphoneChatRoom(this, peer);
            rooms.put(key, room);
        }
        return room;
    }

    /**
     * This is always Disabled whatever the configuration, unlike the library.
     */
    @Override
    public LinphoneLimeState getLimeEncryption() {
        return LinphoneLimeState.Disabled;
    }

    void sendMessage(LinphoneChatRoom room, LinphoneChatMessage message) {
        message.setState(LinphoneChatMessage.State.InProgress);
        post(() -> {
            SimBox box = networkReachable ? SimBox.find(room.getPeerAddress().getUserName()) : null;
            if (box != null && box.onMessage(this, message)) {
                message.setState(LinphoneChatMessage.State.Delivered);
            } else {
                message.getErrorInfo().set(Reason.NotFound, 404, "Not Found");
                message.setState(LinphoneChatMessage.State.NotDelivered);
            }
        });
    }

    /** Network side: a peer sends this core a SIP MESSAGE with the given custom headers. */
    public void receiveMessage(String fromUser, String text, Map<String, String> headers) {
        post(() -> {
            LinphoneChatRoom room = getChatRoom(peer(fromUser));
            LinphoneChatMessage message = new LinphoneChatMessage(text);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                message.addCustomHeader(header.getKey(), header.getValue());
            }
            for (LinphoneCoreListener listener : listeners) {
                listener.messageReceived(this, room, message);
            }
        });
    }

    private LinphoneAddress peer(String user) {
        return address("sip:" + user + "@" + domain());
    }

    private String domain() {
        LinphoneAddress identity = defaultProxy == null ? null : address(defaultProxy.getIdentity());
        return identity == null ? "localhost" : identity.getDomain();
    }

    private static LinphoneAddress address(String text) {
        try {
            return LinphoneAddress.parse(text);
        } catch (LinphoneCoreException e) {
            return null;
        }
    }
}
