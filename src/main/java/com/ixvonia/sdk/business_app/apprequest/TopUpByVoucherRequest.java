/*
 * Describes a voucher top-up call on top of BaseRequestPartnerCode. At construction it takes the
 * user code from the DataManger user info and the channel from the Client config. The voucher code
 * and login customer id must be set by the caller.
 */
package com.ixvonia.sdk.business_app.apprequest;

import com.ixvonia.sdk.business_app.Client;
import com.ixvonia.sdk.business_app.DataManger;
import com.ixvonia.sdk.common.basebean.BaseRequestPartnerCode;

public class TopUpByVoucherRequest extends BaseRequestPartnerCode {
    private String loginCustomerId;
    /**
     * If getUserInfo() returns null when this object is built, the constructor throws a
     * NullPointerException.
     */
    private String userCode = DataManger.getInstance().getUserInfo().getUserCode();
    private String voucherCode;
    private String channelType = Client.getInstance().getConfig().getChannelType();
    /**
     * Starts false until setConversion(true) is called.
     */
    private boolean conversion = false;

    public String getLoginCustomerId() {
        return loginCustomerId;
    }

    public void setLoginCustomerId(String loginCustomerId) {
        this.loginCustomerId = loginCustomerId;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public boolean isConversion() {
        return conversion;
    }

    public void setConversion(boolean conversion) {
        this.conversion = conversion;
    }
}
