/*
 * Holds the process-wide Retrofit used for network calls. init checks the RxNetConfig, builds an
 * OkHttpClient with timeouts, interceptors, hostname verification, optional custom TLS, cookies
 * and debug logging, then wraps it in a Retrofit with scalars and configured converters and an
 * RxJava 2 call adapter. getInstance only creates an empty object, so getRetrofit returns null and
 * getContext throws until init runs; reset reruns init, and services made from the old Retrofit
 * keep the old client.
 */
package com.ixvonia.sdk.common.http;

import android.content.Context;
import android.text.TextUtils;

import com.ixvonia.sdk.common.http.https.HttpsUtils;
import com.ixvonia.sdk.common.http.interceptor.HttpLoggingInterceptor;
import com.ixvonia.sdk.common.http.utils.HttpLog;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class RxNetClient {

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    private static volatile RxNetClient singleton;
    private RxNetConfig config;
    private Retrofit retrofit;

    private RxNetClient() {
    }

    public void init(RxNetConfig config) {
        if (config == null) {
            throw new RuntimeException("init first!");
        }
        // The config is stored before the context and base URL checks, so a call that throws there
        // still changes getConfig's result while retrofit keeps its earlier value.
        this.config = config;
        if (config.getContext() == null) {
            throw new RuntimeException("Context can not ne null");
        }
        if (config.getBaseUrl() == null) {
            throw new RuntimeException("baseUrl can not ne null");
        }
        this.config = config;
        // A fresh builder on every call, so settings from an earlier init never carry over.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //默认添加host验证
        builder.hostnameVerifier(new RxNetConfig.DefaultHostnameVerifier());
        //设置超时时间
        builder.connectTimeout(RxNetConstants.DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS);
        builder.readTimeout(RxNetConstants.DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS);
        builder.writeTimeout(RxNetConstants.DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS);
        //此拦截器是设置公共的header
        if (config.getHeaderInterceptor() != null) {
            // Application interceptors run in the order added: header, token, global, then the
            // debug logging one, so the log shows headers the earlier ones set.
            builder.addInterceptor(config.getHeaderInterceptor());
        }
        if (config.getTokenInterceptor() != null) {
            builder.addInterceptor(config.getTokenInterceptor());
        }
        if (config.getHostnameVerifier() != null) {
            // Called after the default verifier above, so a configured verifier replaces it.
            builder.hostnameVerifier(config.getHostnameVerifier());
        }
        if (config.getGlobalInterceptor() != null) {
            builder.addInterceptor(config.getGlobalInterceptor());
        }
        if (config.getNetInterceptor() != null) {
            builder.addNetworkInterceptor(config.getNetInterceptor());
        }
        if (config.getCertificates() != null) {
            HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(
                    config.getCertificates().getBksFile(),
                    config.getCertificates().getPassword(),
                    config.getCertificates().getCertificates());
            // Custom trust material from CertificateModel, passed to HttpsUtils as BKS stream,
            // password and certificate streams, replaces the platform's socket factory.
            builder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
        }

        // Config timeouts above zero replace the 30000 ms defaults; an unset (0) or negative one
        // keeps them.
        if (config.getConnectTimeout() > 0) builder.connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS);
        if (config.getReadTimeout() > 0) builder.readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS);
        if (config.getWriteTimeout() > 0) builder.writeTimeout(config.getWriteTimeout(), TimeUnit.MILLISECONDS);

        if (config.getCookieJar() != null) {
            builder.cookieJar(config.getCookieJar());
        }
        if (config.isDebug()) {
            String tag;
            // An empty configured tag falls back to RxNetConstants.TAG, which is "RxNetClient".
            if (TextUtils.isEmpty(config.getTag())) {
                tag = RxNetConstants.TAG;
            } else {
                tag = config.getTag();
            }
            if (config.isDebug()) {
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(tag, config.isDebug());
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                //log打印级别，决定了log显示的详细程度
                builder.addInterceptor(loggingInterceptor);                                 //添加日志拦截器
            }

            // HttpLog settings are static, so they apply to all logging in the process, not to
            // this client alone.
            HttpLog.customTagPrefix = tag;
            HttpLog.allowE = config.isDebug();
            HttpLog.allowD = config.isDebug();
            HttpLog.allowI = config.isDebug();
            HttpLog.allowV = config.isDebug();
        }
        //设置全局的SERVER-Retrofit
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        if (config.getBaseUrl() != null) {
            retrofitBuilder.baseUrl(config.getBaseUrl());
        }
        // Retrofit asks converter factories in the order added, so String and primitive bodies go
        // to the scalars converter and other types fall through to the configured one.
        retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create());
        if (config.getConverterFactory() != null) {
            retrofitBuilder.addConverterFactory(config.getConverterFactory());      //设置数据解析器
        }
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        retrofitBuilder.client(builder.build());                                    //设置客户端
        retrofit = retrofitBuilder.build();
    }

    /**
     * 获取RxNetClient单例，使用前必须先调用init
     */
    public static RxNetClient getInstance() {
        // Double-checked locking: the lock is taken only while the instance is still null, and the
        // new instance starts without a config or Retrofit.
        if (singleton == null) {
            synchronized (RxNetClient.class) {
                if (singleton == null) {
                    singleton = new RxNetClient();
                }
            }
        }
        return singleton;
    }

    /** 获取全局上下文 */
    public Context getContext() {
        // Throws NullPointerException until init has stored a config.
        return config.getContext();
    }

    /** 获取全局配置 */
    public RxNetConfig getConfig() {
        return config;
    }

    public void reset(RxNetConfig config) {
        // Rebuilds the OkHttpClient and Retrofit from the new config; a null config throws just as
        // in init.
        init(config);
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
