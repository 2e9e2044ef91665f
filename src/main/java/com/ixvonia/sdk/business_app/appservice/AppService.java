/*
 * Wraps each AppApi endpoint in a static helper that turns the endpoint's Observable reply into
 * calls on a UCCallback and returns a UCSubscriptionImpl holding the resulting Disposable. Every
 * public method first returns an empty subscription when api is null. Otherwise it obtains the
 * Observable from api, composes it with RxUtil._io_main(), maps the reply envelope to a result,
 * and subscribes with the four handlers of a fresh UCCallbackWrapper. Replies come in three
 * shapes. BaseResponseStringData is decoded by class into one V or a List<V>. BaseResponseData
 * goes through BaseBeanFunc. BaseResponsePackageData has its data list parsed by fastjson into a
 * List<V>. Login is the only call with a side effect: it stores the returned access token in the
 * DataManger singleton.
 */
package com.ixvonia.sdk.business_app.appservice;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.ixvonia.sdk.business_app.DataManger;
import com.ixvonia.sdk.business_app.appapi.AppApi;
import com.ixvonia.sdk.business_app.appmodol.LoggedInfo;
import com.ixvonia.sdk.business_app.appmodol.RegisterRequest;
import com.ixvonia.sdk.business_app.apprequest.QuickUserLoginRequest;
import com.ixvonia.sdk.common.basebean.BaseRequestPartnerCode;
import com.ixvonia.sdk.common.basebean.BaseResponseData;
import com.ixvonia.sdk.common.basebean.BaseResponsePackageData;
import com.ixvonia.sdk.common.basebean.BaseResponseStringData;
import com.ixvonia.sdk.common.callback.UCCallback;
import com.ixvonia.sdk.common.callback.UCCallbackWrapper;
import com.ixvonia.sdk.common.callback.UCSubscription;
import com.ixvonia.sdk.common.callback.UCSubscriptionImpl;
import com.ixvonia.sdk.common.func.BaseBeanFunc;
import com.ixvonia.sdk.common.func.BaseBeanStringDataFunc;
import com.ixvonia.sdk.common.func.BaseBeanStringListDataFunc;
import com.ixvonia.sdk.common.http.utils.RxUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

/**
 * Holds no fields of its own; the only shared state it touches is the access token that login
 * writes into DataManger.
 */
public class AppService {

    /**
     * Sends the quick-login request and maps the reply with BaseBeanFunc into a LoggedInfo. It
     * stores that LoggedInfo's access token, then passes the LoggedInfo to the callback.
     */
    public static UCSubscription login(AppApi api, QuickUserLoginRequest request, UCCallback<LoggedInfo> callback){
        // With a null api nothing is subscribed, so the callback receives no event at all, not
        // even an error, and the returned subscription wraps a null Disposable.
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        // The wrapper adapts the UCCallback into the next, error, complete and subscribe handlers
        // that RxJava's subscribe takes; each request gets its own wrapper.
        UCCallbackWrapper<LoggedInfo> wrapper = new UCCallbackWrapper<>(callback);
        // The transformer is composed before map and doOnNext, so both steps run under whatever
        // scheduling it sets up. An exception thrown by BaseBeanFunc or by the token store ends
        // the stream and reaches the wrapper's error handler instead of its next handler.
        Disposable subscribe = api.quickUserLogin(request).compose(RxUtil._io_main()).map(new BaseBeanFunc<LoggedInfo>()).doOnNext(new Consumer<LoggedInfo>() {
            @Override
            public void accept(@NonNull LoggedInfo loggedInfo) throws Exception {
                // doOnNext runs before the subscriber's next handler, so the token is already in
                // DataManger by the time the callback receives the LoggedInfo.
                DataManger.getInstance().setAccessToken(loggedInfo.getAccessToken());
            }
        }).subscribe(wrapper.getOnNext(), wrapper.getOnError(), wrapper.getOnComplete(), wrapper.getOnSubscribe());
        // The Disposable returned by subscribe is the only handle on this request; it is wrapped
        // so the caller gets it back alongside the callback.
        return new UCSubscriptionImpl(subscribe);
    }

    /**
     * K may be any BaseRequestPartnerCode subtype. The string payload of the reply is decoded into
     * one instance of vClass by the three-argument getDisposable.
     */
    public static <K extends BaseRequestPartnerCode, V> UCSubscription getUserInfo(AppApi api, K request, Class<V> vClass, UCCallback<V> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        Observable<BaseResponseStringData> observable = api.queryUserInfo(request);

        // Selects the three-argument overload, which decodes with BaseBeanStringDataFunc using
        // vClass.
        Disposable subscribe = getDisposable(observable, vClass, callback);
        return new UCSubscriptionImpl(subscribe);
    }

    /**
     * Handles the reply like getUserInfo: the string payload is decoded into a single V for the
     * callback.
     */
    public static <K extends BaseRequestPartnerCode, V> UCSubscription getSMSCode(AppApi api, K request, Class<V> vClass, UCCallback<V> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        Observable<BaseResponseStringData> observable = api.getVerificationCodeBySMS(request);

        Disposable subscribe = getDisposable(observable, vClass, callback);
        return new UCSubscriptionImpl(subscribe);
    }

    /**
     * Takes a concrete RegisterRequest instead of a type bounded by BaseRequestPartnerCode, and
     * its reply is decoded into one V.
     */
    public static <V> UCSubscription registerUser(AppApi api, RegisterRequest request, Class<V> vClass, UCCallback<V> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        // This is the only method here that also rejects a null request. It returns the same empty
        // subscription as the api guard, so the callback is never called.
        if(request == null){
            return  new UCSubscriptionImpl(null);
        }
        Observable<BaseResponseStringData> observable = api.registerUser(request);

        Disposable subscribe = getDisposable(observable, vClass, callback);
        return new UCSubscriptionImpl(subscribe);
    }

    /**
     * The reply is a BaseResponseData, so it goes through the two-argument getDisposable, which
     * maps with BaseBeanFunc and takes no target class. The callback receives whatever
     * BaseBeanFunc produces.
     */
    public static <K extends BaseRequestPartnerCode,V>UCSubscription updateUserInfo(AppApi api,K request, Class<V> vClass, UCCallback<V> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        Observable<BaseResponseData> observable = api.updateUserInfo(request);
        Disposable subscribe = getDisposable(observable, callback);
        return new UCSubscriptionImpl(subscribe);
    }
    /**
     * Takes the same BaseResponseData path as updateUserInfo; nothing in this method touches the
     * access token that login stored in DataManger.
     */
    public static <K extends BaseRequestPartnerCode,V>UCSubscription userLogout(AppApi api,K request, Class<V> vClass, UCCallback<V> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        Observable<BaseResponseData> observable = api.userLogout(request);
        Disposable subscribe = getDisposable(observable, callback);
        return new UCSubscriptionImpl(subscribe);
    }

    /**
     * Handles a string-payload reply decoded into a single V, exactly like getUserInfo.
     */
    public static <K extends BaseRequestPartnerCode,V>UCSubscription queryDeviceBindingInfo(AppApi api,K request, Class<V> vClass, UCCallback<V> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        Observable<BaseResponseStringData> observable = api.queryDeviceBindingInfo(request);
        Disposable subscribe = getDisposable(observable, vClass,callback);
        return new UCSubscriptionImpl(subscribe);
    }
    /**
     * Handles a BaseResponseData reply through BaseBeanFunc, so the callback's value is not
     * decoded by class.
     */
    public static <K extends BaseRequestPartnerCode,V>UCSubscription handleDeviceBinding(AppApi api,K request, Class<V> vClass, UCCallback<V> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        Observable<BaseResponseData> observable = api.handleDeviceBinding(request);
        Disposable subscribe = getDisposable(observable, callback);
        return new UCSubscriptionImpl(subscribe);
    }
    /**
     * Decodes the string payload into one V through BaseBeanStringDataFunc.
     */
    public static <K extends BaseRequestPartnerCode,V>UCSubscription queryBalanceInfo(AppApi api,K request, Class<V> vClass, UCCallback<V> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        Observable<BaseResponseStringData> observable = api.queryBalanceInfo(request);
        Disposable subscribe = getDisposable(observable, vClass,callback);
        return new UCSubscriptionImpl(subscribe);
    }
    /**
     * Follows the BaseResponseData path through the two-argument getDisposable.
     */
    public static <K extends BaseRequestPartnerCode,V>UCSubscription resetPasswordBySMS(AppApi api,K request, Class<V> vClass, UCCallback<V> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        Observable<BaseResponseData> observable = api.resetPasswordBySMS(request);
        Disposable subscribe = getDisposable(observable, callback);
        return new UCSubscriptionImpl(subscribe);
    }


    /**
     * Fetches a paged-style package reply and maps it inline to List<V>. The map is the same one
     * getListDisposable performs.
     */
    public static <K extends BaseRequestPartnerCode,V>UCSubscription queryRateList(AppApi api,K request, final Class<V> vClass, UCCallback<List<V>> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        UCCallbackWrapper<List<V>> wrapper = new UCCallbackWrapper<>(callback);
        Observable<BaseResponsePackageData> observable = api.queryRateList(request);
        // Builds its own wrapper typed as List<V> because the callback receives the whole parsed
        // list in a single event.
        Disposable subscribe = observable.compose(RxUtil._io_main()).map(new Function<BaseResponsePackageData, List<V>>() {
            @Override
            public List<V> apply(@NonNull BaseResponsePackageData baseResponsePackageData) throws Exception {
                // Parses the package's data list with fastjson into elements of vClass; for
                // example, a list text holding two JSON objects becomes a two-element List<V>. A
                // null getData() throws inside map. A null parse result is rejected by RxJava 2.
                // Either case reaches the callback through the error handler.
                return JSONArray.parseArray(baseResponsePackageData.getData().getDataList(),vClass);
            }
        }).subscribe(wrapper.getOnNext(), wrapper.getOnError(), wrapper.getOnComplete(), wrapper.getOnSubscribe());
        return new UCSubscriptionImpl(subscribe);
    }
    /**
     * Parses the package's data list into List<V> with the same inline map as queryRateList.
     */
    public static <K extends BaseRequestPartnerCode,V>UCSubscription queryUserOfferList(AppApi api,K request, final Class<V> vClass, UCCallback<List<V>> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        UCCallbackWrapper<List<V>> wrapper = new UCCallbackWrapper<>(callback);
        Observable<BaseResponsePackageData> observable = api.queryUserOfferList(request);
        Disposable subscribe = observable.compose(RxUtil._io_main()).map(new Function<BaseResponsePackageData, List<V>>() {
            @Override
            public List<V> apply(@NonNull BaseResponsePackageData baseResponsePackageData) throws Exception {
                return JSONArray.parseArray(baseResponsePackageData.getData().getDataList(),vClass);
            }
        }).subscribe(wrapper.getOnNext(), wrapper.getOnError(), wrapper.getOnComplete(), wrapper.getOnSubscribe());
        return new UCSubscriptionImpl(subscribe);
    }
    /**
     * Although vClass is declared final here, the reply is a single object decoded by the
     * three-argument getDisposable, not a list.
     */
    public static <K extends BaseRequestPartnerCode,V>UCSubscription queryUsingGoodsInfo(AppApi api,K request, final Class<V> vClass, UCCallback<V> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        Observable<BaseResponseStringData> observable = api.queryUsingGoodsInfo(request);
        Disposable subscribe = getDisposable(observable, vClass, callback);
        return new UCSubscriptionImpl(subscribe);
    }

    /**
     * Uses the same inline package parsing as queryRateList; the callback gets the full list in
     * one event.
     */
    public static <K extends BaseRequestPartnerCode,V>UCSubscription queryOrderList(AppApi api,K request, final Class<V> vClass, UCCallback<List<V>> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        UCCallbackWrapper<List<V>> wrapper = new UCCallbackWrapper<>(callback);
        Observable<BaseResponsePackageData> observable = api.queryOrderList(request);
        Disposable subscribe = observable.compose(RxUtil._io_main()).map(new Function<BaseResponsePackageData, List<V>>() {
            @Override
            public List<V> apply(@NonNull BaseResponsePackageData baseResponsePackageData) throws Exception {
                return JSONArray.parseArray(baseResponsePackageData.getData().getDataList(),vClass);
            }
        }).subscribe(wrapper.getOnNext(), wrapper.getOnError(), wrapper.getOnComplete(), wrapper.getOnSubscribe());
        return new UCSubscriptionImpl(subscribe);
    }


    /**
     * Decodes the string payload of the order reply into a single V, so the caller picks the
     * result class.
     */
    public static <K extends BaseRequestPartnerCode,V>UCSubscription createOrder(AppApi api,K request, final Class<V> vClass, UCCallback<V> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        Observable<BaseResponseStringData> observable = api.createOrder(request);
        Disposable subscribe = getDisposable(observable, vClass, callback);
        return new UCSubscriptionImpl(subscribe);
    }

    /**
     * Uses the shared getListDisposable to turn the package's data list into List<V>.
     */
    public static <K extends BaseRequestPartnerCode,V>UCSubscription queryAccountChangeLogList(AppApi api,K request, Class<V> vClass, UCCallback<List<V>> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        Observable<BaseResponsePackageData> observable = api.queryAccountChangeLogList(request);
        Disposable subscribe = getListDisposable(observable, vClass, callback);
        return new UCSubscriptionImpl(subscribe);
    }

    /**
     * Here the list comes from a BaseResponseStringData rather than a package.
     * BaseBeanStringListDataFunc converts the string payload into List<V> using vClass.
     */
    public static <K extends BaseRequestPartnerCode,V>UCSubscription queryCoverCountyInfo(AppApi api,K request, Class<V> vClass, UCCallback<List<V>> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        UCCallbackWrapper<List<V>> wrapper = new UCCallbackWrapper<>(callback);
        Observable<BaseResponseStringData> observable = api.queryCoverCountyInfo(request);
        // Composes the transformer before the list map, matching the order used by every other
        // chain in this class.
        Disposable subscribe = observable.compose(RxUtil._io_main()).map(new BaseBeanStringListDataFunc<V>(vClass)).subscribe(wrapper.getOnNext(), wrapper.getOnError(), wrapper.getOnComplete(), wrapper.getOnSubscribe());
        return new UCSubscriptionImpl(subscribe);
    }

    /**
     * Reads its list from a BaseResponsePackageData through getListDisposable, unlike
     * queryRecommendOfferList, which reads a string payload.
     */
    public static <K extends BaseRequestPartnerCode,V>UCSubscription queryOfferList(AppApi api,K request, Class<V> vClass, UCCallback<List<V>> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        Observable<BaseResponsePackageData> observable = api.queryOfferList(request);
        Disposable subscribe = getListDisposable(observable, vClass, callback);
        return new UCSubscriptionImpl(subscribe);
    }
    /**
     * Decodes a string payload into List<V> through BaseBeanStringListDataFunc.
     */
    public static <K extends BaseRequestPartnerCode,V>UCSubscription queryRecommendOfferList(AppApi api,K request, Class<V> vClass, UCCallback<List<V>> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        UCCallbackWrapper<List<V>> wrapper = new UCCallbackWrapper<>(callback);
        Observable<BaseResponseStringData> observable = api.queryRecommendOfferList(request);
        // Failures in decoding reach the wrapper's error handler; the next handler fires at most
        // once, with the whole list.
        Disposable subscribe = observable.compose(RxUtil._io_main()).map(new BaseBeanStringListDataFunc<V>(vClass)).subscribe(wrapper.getOnNext(), wrapper.getOnError(), wrapper.getOnComplete(), wrapper.getOnSubscribe());
        return new UCSubscriptionImpl(subscribe);
    }
    /**
     * Decodes the string payload into one V.
     */
    public static <K extends BaseRequestPartnerCode,V>UCSubscription queryCurrencyType(AppApi api,K request, Class<V> vClass, UCCallback<V> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        Observable<BaseResponseStringData> observable = api.queryCurrencyType(request);
        Disposable subscribe = getDisposable(observable, vClass, callback);
        return new UCSubscriptionImpl(subscribe);
    }
    /**
     * Decodes a string-payload list through BaseBeanStringListDataFunc, like queryCoverCountyInfo.
     */
    public static <K extends BaseRequestPartnerCode,V>UCSubscription queryEnterpriseConfigList(AppApi api,K request, Class<V> vClass, UCCallback<List<V>> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        UCCallbackWrapper<List<V>> wrapper = new UCCallbackWrapper<>(callback);
        Observable<BaseResponseStringData> observable = api.queryEnterpriseConfigList(request);
        Disposable subscribe = observable.compose(RxUtil._io_main()).map(new BaseBeanStringListDataFunc<V>(vClass)).subscribe(wrapper.getOnNext(), wrapper.getOnError(), wrapper.getOnComplete(), wrapper.getOnSubscribe());
        return new UCSubscriptionImpl(subscribe);
    }
    /**
     * Parses the package's data list through getListDisposable.
     */
    public static <K extends BaseRequestPartnerCode,V>UCSubscription queryFlowHistory(AppApi api,K request, Class<V> vClass, UCCallback<List<V>> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        Observable<BaseResponsePackageData> observable = api.queryFlowHistory(request);
        Disposable subscribe = getListDisposable(observable, vClass, callback);
        return new UCSubscriptionImpl(subscribe);
    }

    /**
     * Follows the BaseResponseData path through BaseBeanFunc.
     */
    public static <K extends BaseRequestPartnerCode,V>UCSubscription sendActivationMail(AppApi api,K request, Class<V> vClass, UCCallback<V> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        Observable<BaseResponseData> observable = api.sendActivationMail(request);
        Disposable subscribe = getDisposable(observable, callback);
        return new UCSubscriptionImpl(subscribe);
    }
    /**
     * Follows the BaseResponseData path through BaseBeanFunc.
     */
    public static <K extends BaseRequestPartnerCode,V>UCSubscription topPackageInst(AppApi api,K request, Class<V> vClass, UCCallback<V> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        Observable<BaseResponseData> observable = api.topPackageInst(request);
        Disposable subscribe = getDisposable(observable, callback);
        return new UCSubscriptionImpl(subscribe);
    }
    /**
     * Follows the BaseResponseData path through BaseBeanFunc.
     */
    public static <K extends BaseRequestPartnerCode,V>UCSubscription topUpByVoucher(AppApi api,K request, Class<V> vClass, UCCallback<V> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        Observable<BaseResponseData> observable = api.topUpByVoucher(request);
        Disposable subscribe = getDisposable(observable, callback);
        return new UCSubscriptionImpl(subscribe);
    }

    /**
     * Follows the BaseResponseData path through BaseBeanFunc.
     */
    public static <K extends BaseRequestPartnerCode,V>UCSubscription sendResetPasswordMail(AppApi api,K request, Class<V> vClass, UCCallback<V> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        Observable<BaseResponseData> observable = api.sendResetPasswordMail(request);
        Disposable subscribe = getDisposable(observable, callback);
        return new UCSubscriptionImpl(subscribe);
    }
    /**
     * Follows the BaseResponseData path through BaseBeanFunc.
     */
    public static <K extends BaseRequestPartnerCode,V>UCSubscription unSubscribePkg(AppApi api,K request, Class<V> vClass, UCCallback<V> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        Observable<BaseResponseData> observable = api.unSubscribePkg(request);
        Disposable subscribe = getDisposable(observable, callback);
        return new UCSubscriptionImpl(subscribe);
    }
    /**
     * Follows the BaseResponseData path through BaseBeanFunc.
     */
    public static <K extends BaseRequestPartnerCode,V>UCSubscription updateBasePayFlag(AppApi api,K request, Class<V> vClass, UCCallback<V> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        Observable<BaseResponseData> observable = api.updateBasePayFlag(request);
        Disposable subscribe = getDisposable(observable, callback);
        return new UCSubscriptionImpl(subscribe);
    }

    /**
     * Follows the BaseResponseData path through BaseBeanFunc.
     */
    public static <K extends BaseRequestPartnerCode,V>UCSubscription updatePassword(AppApi api,K request, Class<V> vClass, UCCallback<V> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        Observable<BaseResponseData> observable = api.updatePassword(request);
        Disposable subscribe = getDisposable(observable, callback);
        return new UCSubscriptionImpl(subscribe);
    }

    /**
     * Decodes the string payload into a single V through the three-argument getDisposable.
     */
    public static <K extends BaseRequestPartnerCode,V>UCSubscription preCalcOrder(AppApi api,K request, Class<V> vClass, UCCallback<V> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        Observable<BaseResponseStringData> observable = api.preCalcOrder(request);
        Disposable subscribe = getDisposable(observable, vClass,callback);
        return new UCSubscriptionImpl(subscribe);
    }

    /**
     * Parses the package's data list into List<V> through getListDisposable.
     */
    public static <K extends BaseRequestPartnerCode,V>UCSubscription queryPromotionInst(AppApi api,K request, Class<V> vClass, UCCallback<List<V>> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        Observable<BaseResponsePackageData> observable = api.queryPromotionInst(request);
        Disposable subscribe = getListDisposable(observable, vClass, callback);
        return new UCSubscriptionImpl(subscribe);
    }
    /**
     * Decodes a string-payload list through BaseBeanStringListDataFunc.
     */
    public static <K extends BaseRequestPartnerCode,V>UCSubscription queryAutoPublicPromotion(AppApi api,K request, Class<V> vClass, UCCallback<List<V>> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        UCCallbackWrapper<List<V>> wrapper = new UCCallbackWrapper<>(callback);
        Observable<BaseResponseStringData> observable = api.queryAutoPublicPromotion(request);
        Disposable subscribe = observable.compose(RxUtil._io_main()).map(new BaseBeanStringListDataFunc<V>(vClass)).subscribe(wrapper.getOnNext(), wrapper.getOnError(), wrapper.getOnComplete(), wrapper.getOnSubscribe());
        return new UCSubscriptionImpl(subscribe);
    }
    /**
     * Decodes the string payload into one V.
     */
    public static <K extends BaseRequestPartnerCode,V>UCSubscription getPromotionInfo(AppApi api,K request, Class<V> vClass, UCCallback<V> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        Observable<BaseResponseStringData> observable = api.getPromotionInfo(request);
        Disposable subscribe = getDisposable(observable, vClass, callback);
        return new UCSubscriptionImpl(subscribe);
    }
    /**
     * Takes a BaseResponseData reply, mapped by BaseBeanFunc.
     */
    public static <K extends BaseRequestPartnerCode,V>UCSubscription doPayByBalance(AppApi api,K request, Class<V> vClass, UCCallback<V> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }

        Observable<BaseResponseData> observable = api.doPayByBalance(request);
        Disposable subscribe = getDisposable(observable, callback);

        return new UCSubscriptionImpl(subscribe);
    }

    /**
     * Follows the BaseResponseData path through the two-argument getDisposable.
     */
    public static <K extends BaseRequestPartnerCode,V>UCSubscription updateCustProductInst(AppApi api,K request, Class<V> vClass, UCCallback<V> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        Observable<BaseResponseData> observable = api.updateCustProductInst(request);
        Disposable subscribe = getDisposable(observable, callback);
        return new UCSubscriptionImpl(subscribe);
    }

    /**
     * Decodes the string payload into a single V through BaseBeanStringDataFunc.
     */
    public static <K extends BaseRequestPartnerCode,V>UCSubscription queryCustProductInst(AppApi api,K request, Class<V> vClass, UCCallback<V> callback){
        if(api == null){
            return  new UCSubscriptionImpl(null);
        }
        Observable<BaseResponseStringData> observable = api.queryCustProductInst(request);
        Disposable subscribe = getDisposable(observable, vClass,callback);
        return new UCSubscriptionImpl(subscribe);
    }


    /**
     * This is the shared path for single-object string replies. It wraps the callback, composes
     * RxUtil._io_main(), decodes with BaseBeanStringDataFunc into vClass, and subscribes. Java
     * picks it over the other getDisposable by its three-argument arity.
     */
    @NonNull
    private static <V> Disposable getDisposable(Observable<BaseResponseStringData> observable,final Class<V> vClass, UCCallback<V> callback) {
        UCCallbackWrapper<V> wrapper = new UCCallbackWrapper<>(callback);

        // Returns the Disposable from subscribe so the caller can wrap it in a UCSubscriptionImpl;
        // any decode exception is delivered to the wrapper's error handler.
        return observable.compose(RxUtil._io_main()).map(new BaseBeanStringDataFunc<V>(vClass)).subscribe(wrapper.getOnNext(), wrapper.getOnError(), wrapper.getOnComplete(), wrapper.getOnSubscribe());
    }

    /**
     * This is the shared path for BaseResponseData replies. It uses raw UCCallback and
     * UCCallbackWrapper types, so whatever BaseBeanFunc emits is passed straight to the callback's
     * next handler.
     */
    @NonNull
    private static Disposable getDisposable(Observable<BaseResponseData> observable, UCCallback callback) {
        UCCallbackWrapper wrapper = new UCCallbackWrapper(callback);

        // The chain has the same order as the typed overload: transformer first, then
        // BaseBeanFunc, then the wrapper's four handlers.
        return observable.compose(RxUtil._io_main()).map(new BaseBeanFunc()).subscribe(wrapper.getOnNext(), wrapper.getOnError(), wrapper.getOnComplete(), wrapper.getOnSubscribe());
    }
    /**
     * This is the shared path for package replies: it parses getData().getDataList() into a
     * List<V> of vClass and delivers the list in a single next event.
     */
    @NonNull
    private static <V>  Disposable getListDisposable(Observable<BaseResponsePackageData> observable, final Class<V> vClass, UCCallback<List<V>> callback) {
        UCCallbackWrapper<List<V>> wrapper = new UCCallbackWrapper<>(callback);

        return observable.compose(RxUtil._io_main()).map(new Function<BaseResponsePackageData, List<V>>() {
            @Override
            public List<V> apply(@NonNull BaseResponsePackageData baseResponsePackageData) throws Exception {
                // A two-object JSON array in the data list yields a List<V> of size two. A missing
                // data object or a null parse result ends in the error handler, not in a null
                // list.
                return JSONArray.parseArray(baseResponsePackageData.getData().getDataList(),vClass);
            }
        }).subscribe(wrapper.getOnNext(), wrapper.getOnError(), wrapper.getOnComplete(), wrapper.getOnSubscribe());
    }
}
