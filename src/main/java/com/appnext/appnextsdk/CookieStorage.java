/*
 * Persists an HTTP cookie store across runs in a private shared-preferences file.
 * createHttpContext loads the saved cookies into a static BasicCookieStore and returns a context
 * that uses that store. saveCookies later writes the same store back, so it has an effect only
 * after createHttpContext has run. Each cookie is kept under indexed keys such as name0, value0
 * and date0, with the total stored in cookiesCount.
 */
package com.appnext.appnextsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.List;

import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

final class CookieStorage {

    private static BasicCookieStore cookieStore;

    public static HttpContext createHttpContext(Context context) {
        cookieStore = loadCookieStore(context);
        HttpContext httpContext = new BasicHttpContext();
        httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        return httpContext;
    }

    public static void saveCookies(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("appnextCap", Context.MODE_PRIVATE).edit();
        // The cleared state is written only by the commit inside the null check, so when no store
        // has been loaded the saved cookies stay as they were.
        editor.clear();
        if (cookieStore != null) {
            List<Cookie> cookies = cookieStore.getCookies();
            int cookieCount = 0;
            for (int i = 0; i < cookies.size(); i++) {
                try {
                    // Cookies with an empty name are skipped, and cookieCount grows only for saved
                    // cookies, which keeps the keys contiguous: cookies a, (empty), b are stored
                    // at indexes 0 and 1 with cookiesCount 2.
                    if (!cookies.get(i).getName().equals("")) {
                        // A cookie without an expiry date throws here, before any key is written,
                        // so it is skipped without leaving partial entries.
                        editor.putLong("date" + cookieCount, cookies.get(i).getExpiryDate().getTime());
                        editor.putString("name" + cookieCount, cookies.get(i).getName());
                        editor.putString("value" + cookieCount, cookies.get(i).getValue());
                        editor.putString("domain" + cookieCount, cookies.get(i).getDomain());
                        editor.putString("path" + cookieCount, cookies.get(i).getPath());
                        cookieCount++;
                    }
                } catch (Exception e) {// IGNORE
                }
            }
            editor.putInt("cookiesCount", cookieCount);
            editor.commit();
        }
    }

    private static BasicCookieStore loadCookieStore(Context context) {
        BasicCookieStore cookieStore = new BasicCookieStore();
        SharedPreferences preficies = context.getSharedPreferences("appnextCap", Context.MODE_PRIVATE);
        int cookiesCount = preficies.getInt("cookiesCount", 0);
        for (int i = 0; i < cookiesCount; i++) {
            try {
                BasicClientCookie cookie = new BasicClientCookie(preficies.getString("name" + i, ""), preficies.getString("value" + i, ""));
                // A missing date reads as 0, the start of the epoch, so such a cookie is already
                // expired; a missing domain falls back to a fixed default domain and a missing
                // path to "/".
                cookie.setExpiryDate(new Date(preficies.getLong("date" + i, 0)));
                cookie.setDomain(preficies.getString("domain" + i, "admin.adnetwork.example"));
                cookie.setPath(preficies.getString("path" + i, "/"));
                cookieStore.addCookie(cookie);
            } catch (Exception e) {// IGNORE
            }
        }
        return cookieStore;
    }
}
