/*
 * Carries the body for querying the goods in use. loginCustomerId and iso2 are set by the caller,
 * while langType comes from the Client config and userCode from DataManger's user info, both read
 * once at construction.
 */
package com.ixvonia.sdk.business_app.apprequest;

import com.ixvonia.sdk.business_app.Client;
import com.ixvonia.sdk.business_app.DataManger;
import com.ixvonia.sdk.common.basebean.BaseRequestPartnerCode;

public class QueryUsingGoodsInfoRequest extends BaseRequestPartnerCode {

    private String loginCustomerId;
    private String langType =Client.getInstance().getConfig().getLangType();
    /**
     * Dereferences getUserInfo() directly, so this request can only be built once DataManger
     * returns non-null user info. Otherwise construction throws a NullPointerException.
     */
    private String userCode = DataManger.getInstance().getUserInfo().getUserCode();
    private String iso2;

    public String getLoginCustomerId() {
        return loginCustomerId;
    }

    public void setLoginCustomerId(String loginCustomerId) {
        this.loginCustomerId = loginCustomerId;
    }

    public String getLangType() {
        return langType;
    }

    public void setLangType(String langType) {
        this.langType = langType;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getIso2() {
        return iso2;
    }

    public void setIso2(String iso2) {
        this.iso2 = iso2;
    }


    @Override
    public String toString() {
        // Starts with super.toString() so the base fields print first, then all four fields of
        // this class, userCode included.
        return super.toString()+
                "QueryUsingGoodsInfoRequest{" +
                "loginCustomerId='" + loginCustomerId + '\'' +
                ", langType='" + langType + '\'' +
                ", userCode='" + userCode + '\'' +
                ", iso2='" + iso2 + '\'' +
                '}';
    }
}
