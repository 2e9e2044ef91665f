/*
 * Lists the server endpoint paths the SDK calls, one String constant per operation, grouped under
 * bss/app by area: noauth, user, topup, order, orderRelation, terminal, promotion and product. The
 * paths carry no scheme, host or query, so a base address has to be joined in front of them before
 * a call. Several constants share their names with the request classes in the apprequest package,
 * such as DO_PAY_BY_BALANCE and DoPayByBalanceRequest.
 */
package com.ixvonia.sdk.business_app.appconstants;

public class AppServerUrls {
    /**
     * Paths in the user group act on a known customer. QUERY_USER_INFO shares its name with
     * QueryUserInfoRequest, which carries only a loginCustomerId.
     */
    public static final String QUERY_USER_INFO="bss/app/user/QueryUserInfo";
    public static final String UPDATE_USER_INFO="bss/app/user/UpdateUserInfo";
    public static final String USER_LOGOUT="bss/app/user/UserLogout";
    public static final String TOPUP_BY_VOUCHER="bss/app/topup/TopUpByVoucher";

    /**
     * The noauth group holds password reset, registration, SMS codes and quick login here. Offer,
     * coverage, rate and enterprise config lookups in the same group appear further down.
     */
    public static final String SEND_RESET_PASSWORD_MAIL="bss/app/noauth/SendResetPasswordMail";
    public static final String RESET_PASSWORD_BY_SMS="bss/app/noauth/ResetPasswordBySMS";
    public static final String REGISTER_USER="bss/app/noauth/RegisterUser";
    public static final String SEND_ACTIVATION_MAIL="bss/app/noauth/SendActivationMail";
    public static final String UPDATE_PASSWORD="bss/app/user/UpdatePassword";
    /**
     * GET_VERIFICATION_CODE_BY_SMS and QUICK_USER_LOGIN share their names with
     * GetVerificationCodeBySMSRequest and QuickUserLoginRequest.
     */
    public static final String GET_VERIFICATION_CODE_BY_SMS ="bss/app/noauth/GetVerificationCodeBySMS";
    public static final String QUICK_USER_LOGIN="bss/app/noauth/QuickUserLogin";

    /**
     * Offer listing, recommended offers, order pre-calculation and coverage lookups here have
     * request classes of the same names: QueryOfferListRequest, QueryRecommendOfferListRequest,
     * PreCalcOrderRequest and QueryCoverCountyInfoRequest.
     */
    public static final String QUERY_OFFER_LIST="bss/app/noauth/QueryOfferList";
    public static final String QUERY_RECOMMEND_OFFER_LIST="bss/app/noauth/QueryRecommendOfferList";
    public static final String PRE_CALC_ORDER="bss/app/order/PreCalcOrder";
    public static final String QUERY_COVER_COUNTY_INFO="bss/app/noauth/QueryCoverCountyInfo";
    public static final String QUERY_CURRENCY_RATE_INFO="bss/app/noauth/QueryCurrencyRateInfo";
    public static final String QUERY_FLOW_HISTORY="bss/app/user/QueryFlowHistory";
    public static final String QUERY_ACCOUNT_CHANGE_LOG_LIST="bss/app/topup/QueryAccountChangeLogList";

    /**
     * CREATE_ORDER and DO_PAY_BY_BALANCE both sit in the order group. DoPayByBalanceRequest takes
     * an orderSN, so paying refers to an order by its serial.
     */
    public static final String CREATE_ORDER="bss/app/order/CreateOrder";
    public static final String QUERY_RATE_LIST="bss/app/noauth/QueryRateList";
    public static final String DO_PAY_BY_BALANCE="bss/app/order/DoPayByBalance";


    public static final String QUERY_USING_GOODS_INFO="bss/app/orderRelation/QueryUsingGoodsInfo";
    public static final String QUERY_USER_OFFER_LIST="bss/app/orderRelation/QueryUserOfferList";
    public static final String TOP_PACKAGE_INST="bss/app/orderRelation/TopPackageInst";
    public static final String UNSUBSCRIBE_PKG="bss/app/orderRelation/UnsubscribePkg";
    public static final String UPDATE_BASE_PAY_FLAG="bss/app/user/UpdateBasePayFlag";

    public static final String HANDLE_DEVICE_BINDING="bss/app/terminal/HandleDeviceBinding";
    public static final String QUERY_DEVICE_BINDING_INFO="bss/app/terminal/QueryDeviceBindingInfo";
    /**
     * queryPromotionInst and queryEnterpriseConfigList begin with a lowercase letter while their
     * neighbours do not. When editing, keep each path's casing exactly as written.
     */
    public static final String QUERY_PROMOTION_INST="bss/app/promotion/queryPromotionInst";
    public static final String GET_PROMOTION_INFO="bss/app/promotion/GetPromotionInfo";
    public static final String QUERY_AUTO_PUBLIC_PROMOTION="bss/app/promotion/QueryAutoPublicPromotion";

    public static final String QUERY_ORDER_LIST="bss/app/order/QueryOrderList";
    public static final String QUERY_BALANCE_INFO="bss/app/user/QueryBalanceInfo";
    public static final String QUERY_ENTERPRISE_CONFIG_LIST="bss/app/noauth/queryEnterpriseConfigList";

    /**
     * QUERY_CUST_PRODUCT_INST shares its name with QueryCustProductInstRequest, whose productCode
     * defaults to userBalanceAlarm.
     */
    public static final String QUERY_CUST_PRODUCT_INST="/bss/app/product/QueryCustProductInst";
    public static final String UPDATE_CUST_PRODUCT_INST="/bss/app/product/UpdateCustProductInst";
}
