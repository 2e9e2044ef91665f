/*
 * Adds a partner code to BaseRequest; getPartnerCode reads it from the Client singleton's config
 * on every call, while setPartnerCode fills a field that only toString prints.
 */
package com.ixvonia.sdk.common.basebean;

import com.ixvonia.sdk.business_app.Client;

public class BaseRequestPartnerCode extends BaseRequest {
    private String partnerCode;

    public String getPartnerCode() {
        return Client.getInstance().getConfig().getPartnerCode();
    }

    public void setPartnerCode(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    @Override
    public String toString() {
        return super.toString() + "BaseRequestPartnerCode{, partnerCode='" + partnerCode + '\'' +
                '}';
    }
}
