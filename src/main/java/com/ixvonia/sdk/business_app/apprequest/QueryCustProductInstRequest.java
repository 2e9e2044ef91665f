/*
 * Carries the body for querying a customer's product instance, keyed by loginCustomerId and
 * productCode, with langType copied from the Client config when the object is built.
 */
package com.ixvonia.sdk.business_app.apprequest;

import com.ixvonia.sdk.business_app.Client;
import com.ixvonia.sdk.common.basebean.BaseRequestPartnerCode;

public class QueryCustProductInstRequest extends BaseRequestPartnerCode {

    /**
     * productCode : string
     * loginCustomerId : string
     */

    private String langType =Client.getInstance().getConfig().getLangType();
    /**
     * Defaults to userBalanceAlarm, so a request built without setProductCode queries that
     * product. The comment above lists two fields, but langType is a field as well.
     */
    private String productCode = "userBalanceAlarm";
    private String loginCustomerId;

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

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

}
