/*
 * Request bean for changing a customer's basePayFlag, extending BaseRequestPartnerCode with the
 * login customer id, the flag and a language value.
 */
package com.ixvonia.sdk.business_app.apprequest;

import com.ixvonia.sdk.business_app.Client;
import com.ixvonia.sdk.common.basebean.BaseRequestPartnerCode;

public class UpdateBasePayFlagRequest extends BaseRequestPartnerCode {
    private String loginCustomerId;
    /**
     * Because the field is a primitive boolean, an unset flag reads as false rather than null.
     */
    private boolean basePayFlag;
    private String langType = Client.getInstance().getConfig().getLangType();

    public String getLangType() {
        return langType;
    }

    public void setLangType(String langType) {
        this.langType = langType;
    }

    public String getLoginCustomerId() {
        return loginCustomerId;
    }

    public void setLoginCustomerId(String loginCustomerId) {
        this.loginCustomerId = loginCustomerId;
    }

    public boolean isBasePayFlag() {
        return basePayFlag;
    }

    public void setBasePayFlag(boolean basePayFlag) {
        this.basePayFlag = basePayFlag;
    }

}
