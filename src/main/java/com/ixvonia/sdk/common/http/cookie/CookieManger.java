/*
 * An in-memory OkHttp CookieJar in which saveFromResponse merges each answer's cookies into the
 * list kept for that host, and loadForRequest filters that list for the outgoing URL. Both methods
 * are synchronized, so a save and a load never interleave. Nothing is written to disk, so cookies
 * last only as long as this instance.
 */
package com.ixvonia.sdk.common.http.cookie;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps the cookies the servers set, per host, and sends back those that match and have not expired.
 */
public class CookieManger implements CookieJar {
    private final Map<String, List<Cookie>> cookies = new ConcurrentHashMap<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> newCookies) {
        // A new cookie replaces a stored one of the same name; e.g. stored a=1,b=2 plus new b=3
        // gives a=1,b=3.
        List<Cookie> kept = new ArrayList<>();
        List<Cookie> old = cookies.get(url.host());
        if (old != null) {
            for (Cookie cookie : old) {
                boolean replaced = false;
                for (Cookie newCookie : newCookies) {
                    if (newCookie.name().equals(cookie.name())) {
                        replaced = true;
                    }
                }
                if (!replaced) {
                    kept.add(cookie);
                }
            }
        }
        kept.addAll(newCookies);
        cookies.put(url.host(), kept);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        List<Cookie> stored = cookies.get(url.host());
        if (stored != null) {
            for (Cookie cookie : stored) {
                // Expired cookies stay stored but are not sent; matches checks domain, path and
                // the secure flag against the URL.
                if (cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }
}
