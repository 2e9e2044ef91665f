package com.lansatra.simbox.events;

/**
 * The box's answer to a system command: its code and body, and whether it was delivered.
 */
public class OnSystemMsgResult {

    private String code;
    private String msg;
    /**
     * success is false, code and msg null, until set.
     */
    private boolean success;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
