/*
 * Mutable holder for the settings an app passes to Client.initConfig: the debug flag and log tag,
 * the Application, the base URL, partner and client identifiers, language, channel, login type and
 * an exception handler. Every setter except setHandle returns this same object, so they can be
 * chained.
 */
package com.ixvonia.sdk.business_app;

import android.app.Application;

import com.ixvonia.sdk.common.http.utils.IExceptHandle;

public class Config {

    /**
     * Defaults are debug off and the tag "UCServerApp"; every other field stays null until it is
     * set.
     */
    private boolean isDebug = false;
    private String debugTag = "UCServerApp";
    /**
     * Client.getRetrofitService throws if this is still null when initConfig runs.
     */
    private Application application;
    /**
     * Passed to RxNetConfig as the base URL with no check.
     */
    private String baseUrl;

    private String mvnoCode;
    private String clientId;
    private String clientSecret;
    private String partnerCode;
    private String enterpriseCode;
    private String streamNoPrefix;

    /**
     * Sent as the Accept-Language header each time Client rebuilds its service;
     * Client.updateLangType overwrites it here before rebuilding.
     */
    private String langType;
    private String channelType;
    private String loginType;

    //异常回调
    private IExceptHandle handle;

    public Config setDebug(boolean debug) {
        isDebug = debug;
        return this;
    }

    public Config setDebugTag(String debugTag) {
        this.debugTag = debugTag;
        return this;
    }

    public Config setApplication(Application application) {
        this.application = application;
        return this;
    }

    public Config setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public Config setMvnoCode(String mvnoCode) {
        this.mvnoCode = mvnoCode;
        return this;
    }

    public Config setClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public Config setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
        return this;
    }

    public Config setPartnerCode(String partnerCode) {
        this.partnerCode = partnerCode;
        return this;
    }

    public Config setEnterpriseCode(String enterpriseCode) {
        this.enterpriseCode = enterpriseCode;
        return this;
    }

    public Config setStreamNoPrefix(String streamNoPrefix) {
        this.streamNoPrefix = streamNoPrefix;
        return this;
    }

    public Config setLangType(String langType) {
        this.langType = langType;
        return this;
    }

    public Config setChannelType(String channelType) {
        this.channelType = channelType;
        return this;
    }

    public Config setLoginType(String loginType) {
        this.loginType = loginType;
        return this;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public String getDebugTag() {
        return debugTag;
    }

    public Application getApplication() {
        return application;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getMvnoCode() {
        return mvnoCode;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getPartnerCode() {
        return partnerCode;
    }

    public String getEnterpriseCode() {
        return enterpriseCode;
    }

    public String getStreamNoPrefix() {
        return streamNoPrefix;
    }

    public String getChannelType() {
        return channelType;
    }

    public String getLangType() {
        return langType;
    }

    public String getLoginType() {
        return loginType;
    }

    public IExceptHandle getHandle() {
        return handle;
    }

    /**
     * Returns void, unlike the other setters, so it has to be called as its own statement rather
     * than inside a chain.
     */
    public void setHandle(IExceptHandle handle) {
        this.handle = handle;
    }
}
