/*
 * Builds a request to update a customer's product instance, with productCode defaulting to
 * userBalanceAlarm and langType copied from the Client config on construction. Status and login
 * customer id are left for the caller to set.
 */
package com.ixvonia.sdk.business_app.apprequest;

import com.ixvonia.sdk.business_app.Client;
import com.ixvonia.sdk.common.basebean.BaseRequestPartnerCode;

import java.util.HashMap;
import java.util.Map;

public class UpdateCustProductInst extends BaseRequestPartnerCode {
    private String langType = Client.getInstance().getConfig().getLangType();
    private String loginCustomerId;
    private String productCode = "userBalanceAlarm";
    private String status;
    private Map<String,String> attrMap;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Map<String, String> getAttrMap() {
        // Creates the map on first read when none was set, so this getter never returns null.
        if(null == attrMap){
            attrMap = new HashMap<>();
        }
        Map<String,String> map = new HashMap<>();
        map.put("balance_threshold", "1000");
        map.put("flow_warn_type", "3");
        // Every call writes balance_threshold 1000 and flow_warn_type 3 into the stored map,
        // replacing any caller values for those keys. For example, after setAttrMap with
        // balance_threshold 500, this getter returns 1000, and the map passed to setAttrMap is
        // itself changed.
        attrMap.putAll(map);
        return attrMap;
    }

    public void setAttrMap(Map<String, String> attrMap) {
        this.attrMap = attrMap;
    }
}
