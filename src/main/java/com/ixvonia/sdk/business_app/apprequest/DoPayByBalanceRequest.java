/*
 * Carries the body for paying an order from the account balance: the order serial, currency type
 * and description, plus the caller's loginCustomerId and an mvnoCode. It has plain getters and
 * setters and validates nothing.
 */
package com.ixvonia.sdk.business_app.apprequest;

import com.ixvonia.sdk.business_app.Client;
import com.ixvonia.sdk.common.basebean.BaseRequestPartnerCode;

public class DoPayByBalanceRequest extends BaseRequestPartnerCode {

    private String loginCustomerId;
    /**
     * Read from the shared Client config when the object is constructed. A later config change
     * does not reach an existing request, and construction fails with a NullPointerException if
     * getInstance() or getConfig() returns null.
     */
    private String mvnoCode = Client.getInstance().getConfig().getMvnoCode();
    private String orderSN;
    private String currencyType;
    private String orderDesc;

    public String getLoginCustomerId() {
        return loginCustomerId;
    }

    public void setLoginCustomerId(String loginCustomerId) {
        this.loginCustomerId = loginCustomerId;
    }

    public String getMvnoCode() {
        return mvnoCode;
    }

    public void setMvnoCode(String mvnoCode) {
        this.mvnoCode = mvnoCode;
    }

    public String getOrderSN() {
        return orderSN;
    }

    public void setOrderSN(String orderSN) {
        this.orderSN = orderSN;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }
}
