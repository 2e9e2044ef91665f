package com.ixvonia.sdk.business_app.appmodol;

/**
 * The logged-in user of the app server that DataManger holds.
 */
public class UserInfo {
    /**
     * Null until setUserCode is called; nothing here validates it.
     */
    private String userCode;

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }
}
