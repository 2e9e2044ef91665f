/*
 * Sets up one shared HTTP service for an app backend and exposes its calls as static methods.
 * Callers build a Config and pass it to initConfig on the singleton. That builds request headers
 * from the config's language and any access token held by DataManger, configures the shared
 * RxNetClient, and stores the resulting AppApi proxy in APP.appService. Every APP method forwards
 * to AppService with that proxy, so none of them works before initConfig has run.
 * updateAccessToken and updateLangType rebuild the proxy so that later calls go out with the new
 * headers.
 */
package com.ixvonia.sdk.business_app;

import android.app.Application;
import android.text.TextUtils;

import com.ixvonia.sdk.business_app.appapi.AppApi;
import com.ixvonia.sdk.business_app.appmodol.LoggedInfo;
import com.ixvonia.sdk.business_app.appmodol.RegisterRequest;
import com.ixvonia.sdk.business_app.apprequest.QuickUserLoginRequest;
import com.ixvonia.sdk.business_app.appservice.AppService;
import com.ixvonia.sdk.common.basebean.BaseRequestPartnerCode;
import com.ixvonia.sdk.common.callback.UCCallback;
import com.ixvonia.sdk.common.callback.UCSubscription;
import com.ixvonia.sdk.common.http.RxNetClient;
import com.ixvonia.sdk.common.http.RxNetConfig;
import com.ixvonia.sdk.common.http.model.HttpHeaders;

import java.util.List;

import retrofit2.converter.fastjson.FastJsonConverterFactory;

/**
 * Holds only the config; the network service built from it lives in the static APP.appService, not
 * in the instance.
 */
public class Client {

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * Client to other threads.
     */
    private static volatile Client singleton;
    /**
     * Set only by initConfig, and null until then; initService and updateLangType both read it.
     */
    private Config config;

    private Client() {
    }

    public static Client getInstance() {
        // The first check skips the lock once the instance exists; the second check inside the
        // lock stops two threads that both saw null from each creating an instance.
        if (null == singleton) {
            synchronized (Client.class) {
                if (null == singleton) {
                    singleton = new Client();
                }
            }
        }
        return singleton;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * Must run before any APP call, because it is what assigns APP.appService. Calling it again
     * replaces the config and rebuilds the service. Passing null stores null and then throws from
     * initService.
     */
    public void initConfig(Config config){
        this.config = config;
        initService();
    }

    /**
     * Rebuilds the headers and the service proxy from the current config on every call, so it is
     * the one place where language and token changes reach outgoing requests.
     */
    private void initService(){
        // Fails fast with a RuntimeException when initConfig has not stored a config.
        if (null == config){
            throw new RuntimeException("initAppService first");
        }
        HttpHeaders headers =  new HttpHeaders();
        // Language is read from the config on each rebuild, which is how a change made by
        // updateLangType takes effect.
        headers.put("Accept-Language",config.getLangType());
        // The token comes from DataManger, not from the config. When it is null or empty, no
        // Cookie header is added; a token "abc" gives the header value "access_token=abc".
        String accessToken = DataManger.getInstance().getAccessToken();
        if (!TextUtils.isEmpty(accessToken)){
            headers.put("Cookie", "access_token=" + accessToken);
        }
        // The new proxy replaces the previous one in the static field that every APP method uses.
        APP.appService = getRetrofitService(config.getApplication(),config.isDebug(),config.getDebugTag(),config.getBaseUrl(),headers,AppApi.class);
    }

    /**
     * Builds a proxy for any Retrofit interface against any base URL and header set, since it is
     * static and takes all its inputs as arguments.
     */
    public static <T> T getRetrofitService(Application application,boolean isDebug,String debugTag
            ,String baseUrl,HttpHeaders commonHeaders,Class<T> service){

        // Only the application is checked; a null baseUrl or null headers go to RxNetConfig
        // without a check.
        if (null == application){
            throw new RuntimeException("application is null");
        }

        RxNetConfig config = new RxNetConfig();
        // Read, write and connect timeouts are each set to 30000 in RxNetConfig's units, and
        // response bodies are converted with the fastjson converter.
        config.setContext(application)
                .setBaseUrl(baseUrl)
                .setDebug(isDebug)
                .setTag(debugTag)
                .setReadTimeout(30000)
                .setWriteTimeout(30000)
                .setConnectTimeout(30000)
                .setCommonHeaders(commonHeaders)
                .setConverterFactory(FastJsonConverterFactory.create());
        // Each call passes a fresh RxNetConfig to the shared RxNetClient singleton, and the
        // service below is created from that singleton's Retrofit.
        RxNetClient.getInstance().init(config);
        return RxNetClient.getInstance().getRetrofit().create(service);
    }

    /**
     * The argument only decides whether to rebuild. A null or empty token returns at once;
     * otherwise initService reads the token from DataManger, so DataManger must already hold the
     * new token for the Cookie header to change. It also needs initConfig to have run, because
     * initService throws without a config.
     */
    protected void updateAccessToken(String accessToken){
        if (TextUtils.isEmpty(accessToken)){
            return;
        }
        initService();
    }

    /**
     * A null or empty language is ignored. Otherwise it is written into the config before the
     * rebuild, so initService puts it in Accept-Language. The config must already be set, or the
     * setLangType call fails on null.
     */
    protected void updateLangType(String langType){
        if (TextUtils.isEmpty(langType)){
            return;
        }
        config.setLangType(langType);
        initService();
    }

    /**
     * Static facade over AppService. Each method passes the current appService proxy along with
     * its request, result type and callback, and returns the UCSubscription that AppService gives
     * back.
     */
    public static class APP{
        /**
         * Null until initConfig runs, and replaced on each later rebuild.
         */
        private static AppApi appService;
        /**
         * The only method with a fixed result type, LoggedInfo, rather than a caller-supplied
         * entity class.
         */
        public static UCSubscription login(QuickUserLoginRequest requestBody, UCCallback<LoggedInfo> callback){
            return AppService.login(appService,requestBody,callback);
        }
        public static<T> UCSubscription getUserInfo(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<T> callback){
            return AppService.getUserInfo(appService,requestBody,entity,callback);
        }

        /**
         * Both SMS-code methods call the same AppService.getSMSCode, so the request body alone
         * decides which flow is asked for.
         */
        public static<T> UCSubscription getSmsCodeForForgetPwd(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<T> callback){
            return AppService.getSMSCode(appService,requestBody,entity,callback);
        }
        public static<T> UCSubscription getSmsCodeForReg(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<T> callback){
            return AppService.getSMSCode(appService,requestBody,entity,callback);
        }

        /**
         * Mobile and email registration share AppService.registerUser; the request body decides
         * which kind is sent.
         */
        public static<T> UCSubscription registerUserMobile(RegisterRequest requestBody, Class<T> entity,UCCallback<T> callback){
            return AppService.registerUser(appService,requestBody,entity,callback);
        }

        public static<T> UCSubscription registerUserEmail(RegisterRequest requestBody, Class<T> entity,UCCallback<T> callback){
            return AppService.registerUser(appService,requestBody,entity,callback);
        }

        public static<T> UCSubscription updateUserInfo(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<T> callback){
            return AppService.updateUserInfo(appService,requestBody,entity,callback);
        }

        public static<T> UCSubscription logout(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<T> callback){
            return AppService.userLogout(appService,requestBody,entity,callback);
        }

        public static<T> UCSubscription queryBindingDevice(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<T> callback){
            return AppService.queryDeviceBindingInfo(appService,requestBody,entity,callback);
        }

        /**
         * Binding and unbinding both go through AppService.handleDeviceBinding; only the request
         * body tells them apart.
         */
        public static<T> UCSubscription bindDevice(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<T> callback){
            return AppService.handleDeviceBinding(appService,requestBody,entity,callback);
        }

        public static<T> UCSubscription unBindDevice(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<T> callback){
            return AppService.handleDeviceBinding(appService,requestBody,entity,callback);
        }

        public static<T> UCSubscription queryBalance(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<T> callback){
            return AppService.queryBalanceInfo(appService,requestBody,entity,callback);
        }
        public static<T> UCSubscription resetPasswordBySMS(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<T> callback){
            return AppService.resetPasswordBySMS(appService,requestBody,entity,callback);
        }

        /**
         * For list results, entity is the element type and the callback receives a List of it; the
         * same holds for every other method that takes a UCCallback of List.
         */
        public static<T> UCSubscription queryRateList(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<List<T>> callback){
            return AppService.queryRateList(appService,requestBody,entity,callback);
        }
        public static<T> UCSubscription queryUserOfferList(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<List<T>> callback){
            return AppService.queryUserOfferList(appService,requestBody,entity,callback);
        }

        public static<T> UCSubscription createOrder(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<T> callback){
            return AppService.createOrder(appService,requestBody,entity,callback);
        }

        public static<T> UCSubscription queryUsingGoodsInfo(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<T> callback){
            return AppService.queryUsingGoodsInfo(appService,requestBody,entity,callback);
        }

        public static<T> UCSubscription queryOrderList(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<List<T>> callback){
            return AppService.queryOrderList(appService,requestBody,entity,callback);
        }

        public static<T> UCSubscription queryAccountChangeLogList(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<List<T>> callback){
            return AppService.queryAccountChangeLogList(appService,requestBody,entity,callback);
        }

        public static<T> UCSubscription queryCoverCountyInfo(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<List<T>> callback){
            return AppService.queryCoverCountyInfo(appService,requestBody,entity,callback);
        }

        public static<T> UCSubscription queryOfferList(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<List<T>> callback){
            return AppService.queryOfferList(appService,requestBody,entity,callback);
        }

        public static<T> UCSubscription queryRecommendOfferList(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<List<T>> callback){
            return AppService.queryRecommendOfferList(appService,requestBody,entity,callback);
        }

        public static<T> UCSubscription queryCurrencyType(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<T> callback){
            return AppService.queryCurrencyType(appService,requestBody,entity,callback);
        }

        public static<T> UCSubscription queryEnterpriseConfigList(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<List<T>> callback){
            return AppService.queryEnterpriseConfigList(appService,requestBody,entity,callback);
        }

        public static<T> UCSubscription queryFlowHistory(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<List<T>> callback){
            return AppService.queryFlowHistory(appService,requestBody,entity,callback);
        }

        public static<T> UCSubscription sendActivationMail(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<T> callback){
            return AppService.sendActivationMail(appService,requestBody,entity,callback);
        }

        public static<T> UCSubscription topPackageInst(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<T> callback){
            return AppService.topPackageInst(appService,requestBody,entity,callback);
        }

        public static<T> UCSubscription topUpByVoucher(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<T> callback){
            return AppService.topUpByVoucher(appService,requestBody,entity,callback);
        }

        public static<T> UCSubscription sendResetPasswordMail(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<T> callback){
            return AppService.sendResetPasswordMail(appService,requestBody,entity,callback);
        }

        public static<T> UCSubscription unSubscribePkg(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<T> callback){
            return AppService.unSubscribePkg(appService,requestBody,entity,callback);
        }

        public static<T> UCSubscription updateBasePayFlag(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<T> callback){
            return AppService.updateBasePayFlag(appService,requestBody,entity,callback);
        }

        public static<T> UCSubscription updatePassword(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<T> callback){
            return AppService.updatePassword(appService, requestBody, entity, callback);
        }
        public static<T> UCSubscription preCalcOrderVo(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<T> callback){
            return AppService.preCalcOrder(appService, requestBody, entity, callback);
        }

        public static<T> UCSubscription queryPromotionInst(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<List<T>> callback){
            return AppService.queryPromotionInst(appService, requestBody, entity, callback);
        }

        public static<T> UCSubscription getPromotionInfo(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<T> callback){
            return AppService.getPromotionInfo(appService, requestBody, entity, callback);
        }

        public static<T> UCSubscription queryAutoPublicPromotion(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<List<T>> callback){
            return AppService.queryAutoPublicPromotion(appService, requestBody, entity, callback);
        }

        public static<T> UCSubscription doPayByBalance(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<T> callback){
            return AppService.doPayByBalance(appService, requestBody, entity, callback);
        }

        public static<T> UCSubscription updateCustProductInst(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<T> callback){
            return AppService.updateCustProductInst(appService, requestBody, entity, callback);
        }

        public static<T> UCSubscription queryCustProductInst(BaseRequestPartnerCode requestBody, Class<T> entity,UCCallback<T> callback){
            return AppService.queryCustProductInst(appService, requestBody, entity, callback);
        }


    }
}
