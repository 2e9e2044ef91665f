package com.ixvonia.sdk.common.basebean;

/**
 * An answer whose payload is a JSON text, parsed by the caller into the entity it expects.
 */
public class BaseResponseStringData extends BaseResponse {
    /**
     * Null when the answer has no data, so callers check before parsing.
     */
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
