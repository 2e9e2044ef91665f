/*
 * Bean for a package-instance request that adds a login customer id, a relation type and a
 * relation id to BaseRequestPartnerCode. None of the three fields has a default, so each is null
 * until set, and the setters store values unchecked.
 */
package com.ixvonia.sdk.business_app.apprequest;

import com.ixvonia.sdk.common.basebean.BaseRequestPartnerCode;

public class TopPackageInstRequest extends BaseRequestPartnerCode {
    private String loginCustomerId;
    private String relationType;
    private String relationId;

    public String getRelationType() {
        return relationType;
    }

    public void setRelationType(String relationType) {
        this.relationType = relationType;
    }

    public String getLoginCustomerId() {
        return loginCustomerId;
    }

    public void setLoginCustomerId(String loginCustomerId) {
        this.loginCustomerId = loginCustomerId;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

}
