/*
 * Carries the login body. userCode, password, randomKey and randomId are set by the caller, while
 * clientId, clientSecret, loginType, enterpriseCode and channelType are copied from the Client
 * config when the object is built. Unlike the other request classes here, it extends BaseRequest
 * rather than BaseRequestPartnerCode. Every field has a plain getter and setter with no checks.
 */
package com.ixvonia.sdk.business_app.apprequest;

import com.ixvonia.sdk.business_app.Client;
import com.ixvonia.sdk.common.basebean.BaseRequest;

public class QuickUserLoginRequest extends BaseRequest {

    /**
     * Five fields read the same config in field order during construction. Changing the config
     * afterwards does not reach an existing instance, so build a new request after changing it.
     */
    private String clientId = Client.getInstance().getConfig().getClientId();
    private String clientSecret =  Client.getInstance().getConfig().getClientSecret();
    private String userCode;
    private String loginType = Client.getInstance().getConfig().getLoginType();
    private String enterpriseCode = Client.getInstance().getConfig().getEnterpriseCode();
    /**
     * Stored exactly as passed to setPassword. This class does no hashing or encoding of it.
     */
    private String password;
    /**
     * randomKey and randomId are filled by the caller. This class neither creates nor checks their
     * contents.
     */
    private String randomKey;
    private String randomId;
    private String channelType = Client.getInstance().getConfig().getChannelType();

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getEnterpriseCode() {
        return enterpriseCode;
    }

    public void setEnterpriseCode(String enterpriseCode) {
        this.enterpriseCode = enterpriseCode;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRandomKey() {
        return randomKey;
    }

    public void setRandomKey(String randomKey) {
        this.randomKey = randomKey;
    }

    public String getRandomId() {
        return randomId;
    }

    public void setRandomId(String randomId) {
        this.randomId = randomId;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    @Override
    public String toString() {
        // Prints '***' in place of clientSecret and password, so logging this object leaves both
        // values out. Unlike the other toString methods here, it does not prepend
        // super.toString().
        return "QuickUserLoginRequest{" +
                ", clientId='" + clientId + '\'' +
                ", clientSecret='***'" +
                ", userCode='" + userCode + '\'' +
                ", loginType='" + loginType + '\'' +
                ", enterpriseCode='" + enterpriseCode + '\'' +
                ", password='***'" +
                ", randomKey='" + randomKey + '\'' +
                ", randomId='" + randomId + '\'' +
                ", channelType='" + channelType + '\'' +
                '}';
    }
}
