/*
 * Carries the body for a coverage-country lookup, filtered by iso2 and continent, with langType
 * copied from the Client config at construction and coverFlag preset.
 */
package com.ixvonia.sdk.business_app.apprequest;

import com.ixvonia.sdk.business_app.Client;
import com.ixvonia.sdk.common.basebean.BaseRequestPartnerCode;

public class QueryCoverCountyInfoRequest extends BaseRequestPartnerCode {

    private String langType =Client.getInstance().getConfig().getLangType();
    private String iso2;
    /**
     * Preset to SHOW for every new instance. setCoverFlag replaces it per request.
     */
    private String coverFlag = "SHOW";
    private String continent;


    public String getLangType() {
        return langType;
    }

    public void setLangType(String langType) {
        this.langType = langType;
    }

    public String getIso2() {
        return iso2;
    }

    public void setIso2(String iso2) {
        this.iso2 = iso2;
    }

    public String getCoverFlag() {
        return coverFlag;
    }

    public void setCoverFlag(String coverFlag) {
        this.coverFlag = coverFlag;
    }

    public String getContinent() {
        return continent;
    }

    public void setContinent(String continent) {
        this.continent = continent;
    }

}
