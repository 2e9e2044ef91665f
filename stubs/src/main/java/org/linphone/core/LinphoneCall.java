// Stand-in for the Linphone SIP library (old Java API, served nowhere): one call of the core; LinphoneCoreImpl moves its state.
package org.linphone.core;

public class LinphoneCall {
    public enum State {
        Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia, Connected, StreamsRunning,
        Error, CallEnd, CallReleased
    }

    private final LinphoneCoreImpl core;
    private final LinphoneAddress remoteAddress;
    private final LinphoneCallParams params;
    private final LinphoneCallParams remoteParams;
    private final CallDirection direction;
    State state = State.Idle;
    ErrorInfo errorInfo = new ErrorInfo();

    LinphoneCall(LinphoneCoreImpl core, LinphoneAddress remoteAddress, LinphoneCallParams params, LinphoneCallParams remoteParams,
                 CallDirection direction) {
        this.core = core;
        this.remoteAddress = remoteAddress;
        this.params = params;
        this.remoteParams = remoteParams;
        this.direction = direction;
    }

    public LinphoneCoreImpl getCore() {
        return core;
    }

    public State getState() {
        return state;
    }

    public CallDirection getDirection() {
        return direction;
    }

    public LinphoneAddress getRemoteAddress() {
        return remoteAddress;
    }

    /** The parameters and headers this side sent. */
    public LinphoneCallParams getCurrentParams() {
        return params;
    }

    /** The parameters and headers the other side sent. */
    public LinphoneCallParams getRemoteParams() {
        return remoteParams;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public Reason getReason() {
        return errorInfo.getReason();
    }

    public void terminateWithErrorInfo(ErrorInfo info) {
        errorInfo = info;
        core.terminateCall(this);
    }
}
