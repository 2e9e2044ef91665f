/*
 * Holds the inputs for a reset-password mail call, extending BaseRequestPartnerCode with plain
 * getters and setters. Only the language and enterprise fields are filled at construction, from
 * the Client configuration; the customer id, user code, register type and country code start null.
 */
package com.ixvonia.sdk.business_app.apprequest;

import com.ixvonia.sdk.business_app.Client;
import com.ixvonia.sdk.common.basebean.BaseRequestPartnerCode;

public class SendResetPasswordMailRequest extends BaseRequestPartnerCode {
    private String loginCustomerId;
    private String userCode;
    /**
     * Read once per instance when it is built, so calling setLangType or setEnterpriseCode
     * afterwards overrides the copied config value for this request only.
     */
    private String langType = Client.getInstance().getConfig().getLangType();
    private String registerType;
    private String countryCode;
    private String enterpriseCode = Client.getInstance().getConfig().getEnterpriseCode();

    public String getLangType() {
        return langType;
    }

    public void setLangType(String langType) {
        this.langType = langType;
    }

    public String getRegisterType() {
        return registerType;
    }

    public void setRegisterType(String registerType) {
        this.registerType = registerType;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getEnterpriseCode() {
        return enterpriseCode;
    }

    public void setEnterpriseCode(String enterpriseCode) {
        this.enterpriseCode = enterpriseCode;
    }

    public String getLoginCustomerId() {
        return loginCustomerId;
    }

    public void setLoginCustomerId(String loginCustomerId) {
        this.loginCustomerId = loginCustomerId;
    }
}
