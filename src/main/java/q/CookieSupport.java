package q;

import java.util.LinkedHashMap;
import java.util.Map;

import app.bridge.SessionCookies;

/** Reads and checks the stored session cookies. */
public final class CookieSupport {
    private CookieSupport() {
    }

    /** The session stored as "cookies-v2:" and a cookie header; null for any other form. */
    public static SessionCookies decodeSession(String stored) {
        if (!stored.startsWith("cookies-v2:")) {
            return null;
        }
        Map<String, String> cookies = new LinkedHashMap<>();
        for (String pair : stored.substring("cookies-v2:".length()).split("; ")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                cookies.put(pair.substring(0, split), pair.substring(split + 1));
            }
        }
        return fromCookieMap(cookies);
    }

    /** Rejects a name that is no token, or a value that a Cookie header cannot carry. */
    public static void checkCookie(String name, String value) {
        if (!SessionCookies.TOKEN_PATTERN.matcher(name).matches()) {
            throw new IllegalArgumentException("Invalid cookie name");
        }
        for (char c : value.toCharArray()) {
            if (c <= ' ' || c >= 0x7f || c == '"' || c == ',' || c == ';' || c == '\\') {
                throw new IllegalArgumentException("Invalid cookie value");
            }
        }
    }

    public static SessionCookies fromCookieMap(Map map) {
        for (Object entry : map.entrySet()) {
            checkCookie((String) ((Map.Entry) entry).getKey(), (String) ((Map.Entry) entry).getValue());
        }
        return new SessionCookies(map);
    }
}
