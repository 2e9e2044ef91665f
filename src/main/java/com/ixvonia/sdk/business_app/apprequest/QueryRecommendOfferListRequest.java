/*
 * Carries the body for recommended offers: an iso2 chosen by the caller, plus mvnoCode and
 * langType copied from the Client config when the object is constructed. Each field has a setter,
 * so a caller can override the config values for one request.
 */
package com.ixvonia.sdk.business_app.apprequest;

import com.ixvonia.sdk.business_app.Client;
import com.ixvonia.sdk.common.basebean.BaseRequestPartnerCode;

public class QueryRecommendOfferListRequest extends BaseRequestPartnerCode {

    private String mvnoCode = Client.getInstance().getConfig().getMvnoCode();
    private String langType = Client.getInstance().getConfig().getLangType();
    private String iso2;

    public String getIso2() {
        return iso2;
    }

    public void setIso2(String iso2) {
        this.iso2 = iso2;
    }

    public String getMvnoCode() {
        return mvnoCode;
    }

    public void setMvnoCode(String mvnoCode) {
        this.mvnoCode = mvnoCode;
    }

    public String getLangType() {
        return langType;
    }

    public void setLangType(String langType) {
        this.langType = langType;
    }

}
