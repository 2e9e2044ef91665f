/*
 * Carries the one enterpriseCode needed to list an enterprise's config. It is copied from the
 * Client config when the object is built and can be replaced with setEnterpriseCode.
 */
package com.ixvonia.sdk.business_app.apprequest;

import com.ixvonia.sdk.business_app.Client;
import com.ixvonia.sdk.common.basebean.BaseRequestPartnerCode;

public class QueryEnterpriseConfigListRequest extends BaseRequestPartnerCode {

    /**
     * enterpriseCode : string
     */

    private String enterpriseCode= Client.getInstance().getConfig().getEnterpriseCode();

    public String getEnterpriseCode() {
        return enterpriseCode;
    }

    public void setEnterpriseCode(String enterpriseCode) {
        this.enterpriseCode = enterpriseCode;
    }
}
