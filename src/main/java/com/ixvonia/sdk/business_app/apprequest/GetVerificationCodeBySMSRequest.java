/*
 * Carries the body for requesting an SMS verification code. The caller supplies the phone,
 * nationNum and businessType, while the language and enterprise code are copied from the Client
 * config at construction and the template code is fixed. Every field has a setter, so any default
 * can be replaced before use.
 */
package com.ixvonia.sdk.business_app.apprequest;

import com.ixvonia.sdk.business_app.Client;
import com.ixvonia.sdk.common.basebean.BaseRequestPartnerCode;

public class GetVerificationCodeBySMSRequest extends BaseRequestPartnerCode {

    /**
     * Captured once when the object is built. Client.getInstance().getConfig() must not be null at
     * that point, or construction throws a NullPointerException.
     */
    private String langType =Client.getInstance().getConfig().getLangType();
    private String phone;
    private String enterpriseCode = Client.getInstance().getConfig().getEnterpriseCode();
    private String nationNum;
    private String businessType;
    /**
     * A fixed literal default rather than a config value. Callers that need another template
     * replace it with setMsgTemplateCode.
     */
    private String msgTemplateCode = "sms_verification_code_template";

    public String getLangType() {
        return langType;
    }

    public void setLangType(String langType) {
        this.langType = langType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEnterpriseCode() {
        return enterpriseCode;
    }

    public void setEnterpriseCode(String enterpriseCode) {
        this.enterpriseCode = enterpriseCode;
    }

    public String getNationNum() {
        return nationNum;
    }

    public void setNationNum(String nationNum) {
        this.nationNum = nationNum;
    }



    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getMsgTemplateCode() {
        return msgTemplateCode;
    }

    public void setMsgTemplateCode(String msgTemplateCode) {
        this.msgTemplateCode = msgTemplateCode;
    }

    @Override
    public String toString() {
        // Prepends super.toString() and prints every field in full, including phone, so any log of
        // this object shows the phone number.
        return super.toString()+"GetVerificationCodeBySMSRequest{" +
                ", langType='" + langType + '\'' +
                ", phone='" + phone + '\'' +
                ", enterpriseCode='" + enterpriseCode + '\'' +
                ", nationNum='" + nationNum + '\'' +
                ", businessType='" + businessType + '\'' +
                ", msgTemplateCode='" + msgTemplateCode + '\'' +
                '}';
    }
}
