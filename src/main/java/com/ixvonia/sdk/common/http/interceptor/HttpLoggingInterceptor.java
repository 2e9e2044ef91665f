/*
 * An OkHttp interceptor that logs the request line, headers and body before passing the call on,
 * then the answer's status line with elapsed time, its headers and its body. The Level set through
 * setLevel decides how much is logged: BASIC stops at the two lines, HEADERS adds the headers, and
 * BODY adds the bodies. The constructor flag switches logging off for the life of the instance,
 * while the level can change as calls run.
 */
package com.ixvonia.sdk.common.http.interceptor;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs each request and its answer under the tag: the lines, then the headers, then the bodies, as the level asks.
 */
public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final String tag;
    private final boolean isLogEnable;
    /**
     * Volatile so that a level set from another thread applies to the next intercepted call; it
     * starts at NONE, so nothing is logged until setLevel is called.
     */
    private volatile Level level = Level.NONE;

    public HttpLoggingInterceptor(String tag, boolean isLogEnable) {
        this.tag = tag;
        this.isLogEnable = isLogEnable;
    }

    public HttpLoggingInterceptor setLevel(Level level) {
        this.level = level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // With either switch off, the call passes through unlogged.
        if (!isLogEnable || level == Level.NONE) {
            return chain.proceed(request);
        }
        log("--> " + request.method() + " " + request.url());
        if (level != Level.BASIC) {
            logHeaders(request.headers());
            if (level == Level.BODY && request.body() != null) {
                Buffer buffer = new Buffer();
                // The body is copied into a buffer and decoded as UTF-8 whatever its content type.
                request.body().writeTo(buffer);
                log(buffer.readString(UTF8));
            }
        }
        // The timing covers only the rest of the chain, not the request logging above.
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            log("<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        log("<-- " + response.code() + " " + response.message() + " " + response.request().url() + " (" + tookMs + "ms)");
        if (level != Level.BASIC) {
            logHeaders(response.headers());
            if (level == Level.BODY && response.body() != null) {
                // peekBody copies at most 1 MiB (1024 * 1024 bytes) without consuming the body the
                // caller will read, so longer bodies are cut short in the log.
                log(response.peekBody(1024 * 1024).string());
            }
        }
        return response;
    }

    private void logHeaders(Headers headers) {
        for (int i = 0; i < headers.size(); i++) {
            log(headers.name(i) + ": " + headers.value(i));
        }
    }

    private void log(String message) {
        Log.i(tag, message);
    }
}
