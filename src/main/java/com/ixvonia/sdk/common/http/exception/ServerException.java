package com.ixvonia.sdk.common.http.exception;

/**
 * A business error answered by the server: a result code other than the success code.
 */
public class ServerException extends RuntimeException {
    /**
     * The server's result code as received, as text and not as an ErrorCode.
     */
    private final String errCode;

    public ServerException(String errCode, String message) {
        super(message);
        this.errCode = errCode;
    }

    public String getErrCode() {
        return errCode;
    }
}
