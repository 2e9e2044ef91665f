/*
 * Carries the body for pricing an order before it is created. It holds the buyer's loginCustomerId
 * and userCode, the currency to pay in, a promotion code and a list of GoodsListBean lines, each
 * with a goods id, a quantity and two time values. langType comes from the Client config and
 * userCode from the user info held by DataManger, both read once at construction. DataManger must
 * therefore already hold user info when this object is built.
 */
package com.ixvonia.sdk.business_app.apprequest;

import com.ixvonia.sdk.business_app.Client;
import com.ixvonia.sdk.business_app.DataManger;
import com.ixvonia.sdk.common.basebean.BaseRequestPartnerCode;

import java.util.List;

public class PreCalcOrderRequest extends BaseRequestPartnerCode {

    private String loginCustomerId;
    private String langType =Client.getInstance().getConfig().getLangType();
    /**
     * Chains through getUserInfo(), so if that returns null, constructing this request throws a
     * NullPointerException. The value is a snapshot taken at construction and does not follow
     * later user changes.
     */
    private String userCode = DataManger.getInstance().getUserInfo().getUserCode();
    private String payCurrencyType;
    private String promotionCode;
    /**
     * Stays null until setGoodsList is called. The setter stores the caller's list reference
     * without copying it, so later changes to that list show up here.
     */
    private List<GoodsListBean> goodsList;

    public String getLoginCustomerId() {
        return loginCustomerId;
    }

    public void setLoginCustomerId(String loginCustomerId) {
        this.loginCustomerId = loginCustomerId;
    }

    public String getLangType() {
        return langType;
    }

    public void setLangType(String langType) {
        this.langType = langType;
    }


    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getPayCurrencyType() {
        return payCurrencyType;
    }

    public void setPayCurrencyType(String payCurrencyType) {
        this.payCurrencyType = payCurrencyType;
    }

    public String getPromotionCode() {
        return promotionCode;
    }

    public void setPromotionCode(String promotionCode) {
        this.promotionCode = promotionCode;
    }

    public List<GoodsListBean> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<GoodsListBean> goodsList) {
        this.goodsList = goodsList;
    }

    /**
     * One goods line of the order. Its int fields stay 0 unless set.
     */
    public static class GoodsListBean {

        private String goodsId;
        private int quanity;
        /**
         * effectiveTime and expireTime are int, unlike the long bgTime and endTime in
         * QueryOfferListRequest, so values above 2147483647 cannot be stored.
         */
        private int effectiveTime;
        private int expireTime;

        public String getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(String goodsId) {
            this.goodsId = goodsId;
        }

        public int getQuanity() {
            return quanity;
        }

        public void setQuanity(int quanity) {
            this.quanity = quanity;
        }

        public int getEffectiveTime() {
            return effectiveTime;
        }

        public void setEffectiveTime(int effectiveTime) {
            this.effectiveTime = effectiveTime;
        }

        public int getExpireTime() {
            return expireTime;
        }

        public void setExpireTime(int expireTime) {
            this.expireTime = expireTime;
        }
    }
}
