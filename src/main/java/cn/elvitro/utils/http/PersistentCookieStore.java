/*
 * Implements java.net.CookieStore on top of a private SharedPreferences file, so cookies set by
 * the HTTP client survive restarts. Each cookie is one entry keyed by domain, path and name,
 * stored as a JSON array of its fields, with its lifetime turned into an absolute expiry time.
 * Every read decodes the whole file and drops expired entries, and add and remove write through
 * with commit. A static lock serializes access across all instances that share the file.
 */
package cn.elvitro.utils.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 保存在 SharedPreferences 中的 Cookie（每次都读写 SharedPreferences，不在内存中另存一份）
 */
public class PersistentCookieStore implements CookieStore {

    private static final String COOKIE_PREFS = "CookiePrefsFile";
    private static final Object LOCK = new Object();

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The same domain, path and name give the same key, so a newer cookie replaces the stored one;
     * for example, domain a.com, path / and name sid give a.com|/|sid.
     */
    private static String key(HttpCookie cookie) {
        return cookie.getDomain() + "|" + cookie.getPath() + "|" + cookie.getName();
    }

    // 字段：name, value, domain, path, 过期时间(毫秒，-1 为会话 Cookie), secure
    private String encode(HttpCookie cookie) {
        // Max-age is relative, so it is stored as absolute milliseconds: max-age 3600 saved at
        // time T becomes T + 3,600,000, and a negative max-age is stored as -1 for a session
        // cookie.
        long expiry = cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000;
        return gson.toJson(new String[]{cookie.getName(), cookie.getValue(), cookie.getDomain(),
                cookie.getPath(), String.valueOf(expiry), String.valueOf(cookie.getSecure())});
    }

    private HttpCookie decode(String s) {
        String[] f = gson.fromJson(s, String[].class);
        HttpCookie cookie = new HttpCookie(f[0], f[1]);
        cookie.setDomain(f[2]);
        cookie.setPath(f[3]);
        long expiry = Long.parseLong(f[4]);
        // Turns the stored expiry back into the seconds left, clamped at 0 so that a passed expiry
        // reads as expired.
        cookie.setMaxAge(expiry < 0 ? -1 : Math.max(0, (expiry - System.currentTimeMillis()) / 1000));
        cookie.setSecure(Boolean.parseBoolean(f[5]));
        cookie.setVersion(0);
        return cookie;
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        synchronized (LOCK) {
            // A cookie without a Domain attribute takes the request host, so it can be keyed and
            // matched later.
            if (cookie.getDomain() == null && uri != null) {
                cookie.setDomain(uri.getHost());
            }
            // A cookie that arrives already expired, such as one with max-age 0, deletes the
            // stored entry instead of being saved.
            if (cookie.hasExpired()) {
                prefs.edit().remove(key(cookie)).commit();
            } else {
                prefs.edit().putString(key(cookie), encode(cookie)).commit();
            }
        }
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        List<HttpCookie> result = new ArrayList<>();
        String host = uri.getHost();
        for (HttpCookie cookie : getCookies()) {
            String domain = cookie.getDomain();
            if (host != null && (host.equalsIgnoreCase(domain) || HttpCookie.domainMatches(domain, host))) {
                result.add(cookie);
            }
        }
        return result;
    }

    @Override
    public List<HttpCookie> getCookies() {
        List<HttpCookie> result = new ArrayList<>();
        synchronized (LOCK) {
            SharedPreferences.Editor editor = prefs.edit();
            // Each value in this preferences file is an encoded cookie string, so each one is
            // decoded.
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                HttpCookie cookie = decode((String) entry.getValue());
                if (cookie.hasExpired()) {
                    editor.remove(entry.getKey());
                } else {
                    result.add(cookie);
                }
            }
            // A single commit removes all the expired entries found in this pass.
            editor.commit();
        }
        return result;
    }

    @Override
    public List<URI> getURIs() {
        List<URI> result = new ArrayList<>();
        for (HttpCookie cookie : getCookies()) {
            // A leading dot is dropped so the domain is a valid host, and a missing path becomes
            // /.
            String domain = cookie.getDomain().startsWith(".") ? cookie.getDomain().substring(1) : cookie.getDomain();
            result.add(URI.create("http://" + domain + (cookie.getPath() == null ? "/" : cookie.getPath())));
        }
        return result;
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        synchronized (LOCK) {
            if (cookie.getDomain() == null && uri != null) {
                cookie.setDomain(uri.getHost());
            }
            // Checked before removing so that the return value tells whether the store held this
            // cookie.
            boolean had = prefs.contains(key(cookie));
            prefs.edit().remove(key(cookie)).commit();
            return had;
        }
    }

    @Override
    public boolean removeAll() {
        synchronized (LOCK) {
            boolean had = !prefs.getAll().isEmpty();
            prefs.edit().clear().commit();
            return had;
        }
    }
}
