// Stand-in for Fetch's OkHttp helpers (com.tonyodev.fetch2okhttp.OkHttpUtils): getDefaultCookieJar()
// gives one process-wide in-memory cookie jar.
package com.tonyodev.fetch2okhttp;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class OkHttpUtils {
    private static final CookieJar JAR = new CookieJar() {
        private final List<Cookie> cookies = new ArrayList<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
            for (Cookie c : received) {
                for (int i = cookies.size() - 1; i >= 0; i--) {
                    Cookie o = cookies.get(i);
                    if (o.name().equals(c.name()) && o.domain().equals(c.domain()) && o.path().equals(c.path())) cookies.remove(i);
                }
                cookies.add(c);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> list = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (Cookie c : cookies) if (c.expiresAt() > now && c.matches(url)) list.add(c);
            return list;
        }
    };

    public static CookieJar getDefaultCookieJar() {
        return JAR;
    }
}
