/*
 * Carries the body for listing offers. Filters cover category, goods code and type, a bgTime to
 * endTime range, mcc with mccFlag, and channel and terminal type, and paging sits alongside them.
 * mvnoCode, langType and channelType are copied from the Client config when the object is
 * constructed, so a config change afterwards does not reach an existing request. Paging defaults
 * to page 1 with 1000 entries per page.
 */
package com.ixvonia.sdk.business_app.apprequest;

import com.ixvonia.sdk.business_app.Client;
import com.ixvonia.sdk.common.basebean.BaseRequestPartnerCode;

public class QueryOfferListRequest extends BaseRequestPartnerCode {

    /**
     * loginCustomerId : string
     * mvnoCode : string
     * categoryCode : string
     * langType : string
     * goodCode : string
     * goodsType : string
     * bgTime : 0
     * endTime : 0
     * currentPage : 0
     * perPageCount : 0
     * channelType : string
     * terminalType : string
     */

    private String loginCustomerId;
    private String mvnoCode = Client.getInstance().getConfig().getMvnoCode();
    private String categoryCode;
    private String langType = Client.getInstance().getConfig().getLangType();
    private String goodCode;
    private String goodsType;
    /**
     * bgTime and endTime stay 0 unless set. This class does not check that bgTime comes before
     * endTime.
     */
    private long bgTime;
    private long endTime;
    /**
     * With currentPage 1 and perPageCount 1000, the first page spans up to 1000 entries. Page 2
     * would cover entries 1001 to 2000.
     */
    private int currentPage = 1;
    private int perPageCount = 1000;
    /**
     * Read from the same config channel as the channelType in QuickUserLoginRequest.
     */
    private String channelType = Client.getInstance().getConfig().getChannelType();
    /**
     * A literal MIFI on every new instance, not read from config. Change it with setTerminalType.
     */
    private String terminalType = "MIFI";
    private String mcc;
    /**
     * mccFlag starts as WHITE while mcc starts null, so a request holds the flag even when no mcc
     * was set.
     */
    private String mccFlag="WHITE";

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMccFlag() {
        return mccFlag;
    }

    public void setMccFlag(String mccFlag) {
        this.mccFlag = mccFlag;
    }

    public String getGoodCode() {
        return goodCode;
    }

    public void setGoodCode(String goodCode) {
        this.goodCode = goodCode;
    }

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

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public String getLangType() {
        return langType;
    }

    public void setLangType(String langType) {
        this.langType = langType;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public long getBgTime() {
        return bgTime;
    }

    public void setBgTime(long bgTime) {
        this.bgTime = bgTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPerPageCount() {
        return perPageCount;
    }

    public void setPerPageCount(int perPageCount) {
        this.perPageCount = perPageCount;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }
}
