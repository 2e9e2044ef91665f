package com.ixvonia.sdk.business_app.appmodol;

import com.ixvonia.sdk.common.basebean.BaseResponse;

/**
 * The answer of a quick login: the envelope and the access token of the session.
 */
public class LoggedInfo extends BaseResponse {
    /**
     * Null until an answer sets it; nothing here checks for an empty token.
     */
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
