// Stand-in for the Linphone SIP library (old Java API, served nowhere): the SIP error of a call, message or registration.
package org.linphone.core;

public class ErrorInfo {
    private int protocolCode;
    private String protocol = "SIP";
    private String phrase;
    private ErrorInfo subErrorInfo;
    private Reason reason = Reason.None;

    void set(Reason reason, int code, String phrase) {
        this.reason = reason;
        this.protocolCode = code;
        this.phrase = phrase;
    }

    public int getProtocolCode() {
        return protocolCode;
    }

    public void setProtocolCode(int code) {
        protocolCode = code;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getPhrase() {
        return phrase;
    }

    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }

    public ErrorInfo getSubErrorInfo() {
        return subErrorInfo;
    }

    public void setSubErrorInfo(ErrorInfo sub) {
        subErrorInfo = sub;
    }

    public Reason getReason() {
        return reason;
    }
}
