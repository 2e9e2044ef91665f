/*
 * Fluent settings object read by RxNetClient.init: each setter stores one value and returns this
 * for chaining. init requires the Application context and base URL, applies timeouts above zero,
 * adds the interceptors and converter when present, builds custom TLS from CertificateModel and
 * turns on logging when debug is set. commonHeaders is only stored; init does not read it.
 */
package com.ixvonia.sdk.common.http;

import android.app.Application;

import com.ixvonia.sdk.common.http.cookie.CookieManger;
import com.ixvonia.sdk.common.http.model.HttpHeaders;
import com.ixvonia.sdk.common.http.utils.Utils;

import java.io.InputStream;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Interceptor;

import retrofit2.Converter;

public class RxNetConfig {
    /**
     * Log tag used by init only when debug is on; an empty tag falls back to RxNetConstants.TAG.
     */
    private String tag = "RxNetClient";
    /**
     * Required: init throws a RuntimeException when it is null. Passed to Retrofit, which expects
     * it to end in "/".
     */
    private String baseUrl;
    private boolean debug;
    /**
     * Required by init and returned by RxNetClient.getContext.
     */
    private Application context;
    private HttpHeaders commonHeaders;
    /**
     * Added after the scalars converter, so it only handles body types that converter leaves.
     */
    private Converter.Factory converterFactory;
    /**
     * headerInterceptor, tokenInterceptor and globalInterceptor become OkHttp application
     * interceptors in that order; netInterceptor becomes a network interceptor.
     */
    private Interceptor headerInterceptor;
    private Interceptor tokenInterceptor;
    private Interceptor netInterceptor;
    private Interceptor globalInterceptor;
    /**
     * When null, init keeps DefaultHostnameVerifier; otherwise this one replaces it.
     */
    private HostnameVerifier hostnameVerifier;
    /**
     * Milliseconds. An unset timeout stays 0 and, like a negative value, keeps the 30000 ms
     * default.
     */
    private long connectTimeout;
    private long readTimeout;
    private long writeTimeout;
    /**
     * When set, init builds a custom SSL socket factory and trust manager from it.
     */
    private CertificateModel certificates;
    /**
     * Handed to OkHttp's cookieJar, so CookieManger must be a CookieJar.
     */
    private CookieManger cookieJar;

    public Interceptor getHeaderInterceptor() {
        return headerInterceptor;
    }

    /**
     * 此拦截器是设置公共的header
     */
    public RxNetConfig setHeaderInterceptor(Interceptor headerInterceptor) {
        this.headerInterceptor = headerInterceptor;
        return this;
    }

    public Interceptor getTokenInterceptor() {
        return tokenInterceptor;
    }

    /**
     * 此拦截器是设置公共的header
     */
    public RxNetConfig setTokenInterceptor(Interceptor tokenInterceptor) {
        this.tokenInterceptor = tokenInterceptor;
        return this;
    }

    /**
     * 设置全局上下文，可以用于本地缓存初始化之类
     */
    public Application getContext() {
        return context;
    }

    public RxNetConfig setContext(Application context) {
        Utils.checkNotNull(context, "context == null");
        this.context = context;
        return this;
    }

    /**
     * 是否开启log
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * true adds a body-level logging interceptor and enables all HttpLog levels during init.
     */
    public RxNetConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /**
     * 全局的tag前缀
     */
    public String getTag() {
        Utils.checkNotNull(tag, "tag == null");
        return tag;
    }

    /**
     * An empty tag makes init use RxNetConstants.TAG instead.
     */
    public RxNetConfig setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * 设置超时时间，单位毫秒
     */
    public long getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Takes milliseconds; for example 15000 gives a 15 second connect timeout, while 0 restores
     * the 30000 ms default.
     */
    public RxNetConfig setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    /**
     * 设置超时时间，单位毫秒
     */
    public long getWriteTimeout() {
        return writeTimeout;
    }

    /**
     * Takes milliseconds; for example 60000 allows writes a minute, leaving the other two timeouts
     * as they are.
     */
    public RxNetConfig setWriteTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
        return this;
    }

    /**
     * 设置超时时间，单位毫秒
     */
    public long getReadTimeout() {
        return readTimeout;
    }

    public RxNetConfig setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    /**
     * 全局BaseUrl
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    public RxNetConfig setBaseUrl(String baseUrl) {
        Utils.checkNotNull(baseUrl, "baseUrl == null");
        this.baseUrl = baseUrl;
        return this;
    }

    /**
     * 全局公共请求头
     */
    public HttpHeaders getCommonHeaders() {
        return commonHeaders;
    }

    public RxNetConfig setCommonHeaders(HttpHeaders commonHeaders) {
        this.commonHeaders = commonHeaders;
        return this;
    }

    /**
     * 全局Cookie管理
     */
    public CookieManger getCookieJar() {
        return cookieJar;
    }

    public RxNetConfig setCookieJar(CookieManger cookieJar) {
        this.cookieJar = cookieJar;
        return this;
    }

    /**
     * Retrofit全局数据转换器
     */
    public Converter.Factory getConverterFactory() {
        return converterFactory;
    }

    /**
     * May be null, in which case Retrofit has only the scalars converter.
     */
    public RxNetConfig setConverterFactory(Converter.Factory converterFactory) {
        this.converterFactory = converterFactory;
        return this;
    }

    /**
     * OkHttp的全局拦截器
     */
    public Interceptor getGlobalInterceptor() {
        return globalInterceptor;
    }

    public RxNetConfig setGlobalInterceptor(Interceptor globalInterceptor) {
        this.globalInterceptor = globalInterceptor;
        return this;
    }

    public Interceptor getNetInterceptor() {
        return netInterceptor;
    }

    /**
     * May be null; when set it is added with addNetworkInterceptor rather than addInterceptor.
     */
    public RxNetConfig setNetInterceptor(Interceptor netInterceptor) {
        this.netInterceptor = netInterceptor;
        return this;
    }

    public CertificateModel getCertificates() {
        return certificates;
    }

    public RxNetConfig setCertificates(CertificateModel certificates) {
        this.certificates = certificates;
        return this;
    }

    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    /**
     * Passing null leaves the platform default verifier in place.
     */
    public RxNetConfig setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
        return this;
    }

    /**
     * Trust material for custom TLS; init passes bksFile, password and certificates to
     * HttpsUtils.getSslSocketFactory in that order.
     */
    public static class CertificateModel {
        private InputStream[] certificates;
        private InputStream bksFile;
        private String password;

        public InputStream[] getCertificates() {
            return certificates;
        }

        public void setCertificates(InputStream[] certificates) {
            this.certificates = certificates;
        }

        public InputStream getBksFile() {
            return bksFile;
        }

        public void setBksFile(InputStream bksFile) {
            this.bksFile = bksFile;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        @Override
        public String toString() {
            // Arrays.toString prints "null" for an unset array and each stream's object text, not
            // its contents.
            return "CertificateModel{" +
                    "certificates=" + Arrays.toString(certificates) +
                    ", bksFile=" + bksFile +
                    ", password='" + password + '\'' +
                    '}';
        }
    }


    /**
     * Delegates to the platform default verifier from HttpsURLConnection; init installs it before
     * any configured verifier, which then replaces it.
     */
    public static class DefaultHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

}
