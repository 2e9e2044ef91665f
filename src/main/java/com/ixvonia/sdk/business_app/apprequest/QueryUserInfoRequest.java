/*
 * Carries only the loginCustomerId whose user info is queried. Its toString prints
 * super.toString() first and then that one field.
 */
package com.ixvonia.sdk.business_app.apprequest;

import com.ixvonia.sdk.common.basebean.BaseRequestPartnerCode;

public class QueryUserInfoRequest extends BaseRequestPartnerCode {

    private String loginCustomerId;

    public String getLoginCustomerId() {
        return loginCustomerId;
    }

    public void setLoginCustomerId(String loginCustomerId) {
        this.loginCustomerId = loginCustomerId;
    }

    @Override
    public String toString() {
        return super.toString()+
                "QueryUserInfoRequest{" +
                "loginCustomerId='" + loginCustomerId + '\'' +
                '}';
    }
}
