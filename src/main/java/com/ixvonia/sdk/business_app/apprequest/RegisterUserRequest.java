/*
 * Carries the fields of a user registration call as a plain bean on top of BaseRequestPartnerCode.
 * Four of its fields are prefilled from the Client configuration when the object is built, and the
 * rest stay null until set. Every getter returns the current field, and every setter replaces it
 * without checks.
 */
package com.ixvonia.sdk.business_app.apprequest;

import com.ixvonia.sdk.business_app.Client;
import com.ixvonia.sdk.common.basebean.BaseRequestPartnerCode;

public class RegisterUserRequest extends BaseRequestPartnerCode {
    private String userCode;
    private String countryCode;
    private String password;
    private String msgCode;
    /**
     * Field initializers run on each construction, so the language, operator, enterprise and
     * channel values are copied from the Client config at that moment. Later config changes do not
     * reach an existing request, and the Client config must be reachable before any instance is
     * created.
     */
    private String langType = Client.getInstance().getConfig().getLangType();
    private String mvnoCode = Client.getInstance().getConfig().getMvnoCode();
    /**
     * registerType and registerCountry have no default and stay null unless their setters are
     * called.
     */
    private String registerType;
    private String registerCountry;
    private String enterpriseCode = Client.getInstance().getConfig().getEnterpriseCode();
    private String channelType = Client.getInstance().getConfig().getChannelType();

    public String getLangType() {
        return langType;
    }

    public void setLangType(String langType) {
        this.langType = langType;
    }

    public String getMvnoCode() {
        return mvnoCode;
    }

    public void setMvnoCode(String mvnoCode) {
        this.mvnoCode = mvnoCode;
    }

    public String getRegisterType() {
        return registerType;
    }

    public void setRegisterType(String registerType) {
        this.registerType = registerType;
    }

    public String getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getRegisterCountry() {
        return registerCountry;
    }

    public void setRegisterCountry(String registerCountry) {
        this.registerCountry = registerCountry;
    }

    public String getEnterpriseCode() {
        return enterpriseCode;
    }

    public void setEnterpriseCode(String enterpriseCode) {
        this.enterpriseCode = enterpriseCode;
    }

}
