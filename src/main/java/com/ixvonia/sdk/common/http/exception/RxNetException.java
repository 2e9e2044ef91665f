package com.ixvonia.sdk.common.http.exception;

/**
 * A failure on the way to the server's answer (no answer, an answer that cannot be read), with its error code.
 */
public class RxNetException extends Exception {
    private final String code;

    public RxNetException(Throwable throwable, String code) {
        // Takes the cause's message, so a null throwable throws NullPointerException here.
        super(throwable.getMessage(), throwable);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
