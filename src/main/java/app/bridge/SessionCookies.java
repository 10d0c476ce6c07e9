/*
 * Holds a cookie name-to-value map used as the login session. hasValidSession checks the PHPSESSID
 * cookie against SESSION_ID_PATTERN, and toCookieHeader joins the entries into one header value.
 * withCookies merges raw cookie header strings into a copy of the map and returns a new instance
 * built by q.CookieSupport.fromCookieMap, leaving this one unchanged. Equality and hashing depend
 * only on the map.
 */
package app.bridge;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import java.util.regex.Pattern;
import kotlin.collections.CollectionsKt;

public final class SessionCookies {
    /**
     * Allows 8 to 256 letters, digits, commas or hyphens. A missing PHPSESSID is checked as "" and
     * fails.
     */
    public static final Pattern SESSION_ID_PATTERN = Pattern.compile("[A-Za-z0-9,-]{8,256}");
    public static final Pattern TOKEN_PATTERN = Pattern.compile("[!#$%&'*+.^_`|~A-Za-z0-9-]+");
    /**
     * Splits only at a comma followed by a token and "=". For example, "a=1, b=2; Path=/" becomes
     * "a=1" and "b=2; Path=/". A comma inside an Expires value is followed by a day number and a
     * space, so it does not split.
     */
    public static final Pattern COOKIE_SPLIT_PATTERN = Pattern.compile(",\\s*(?=[!#$%&'*+.^_`|~A-Za-z0-9-]+=)");
    public final Map cookies;

    public SessionCookies(Map map) {
        this.cookies = map;
    }

    public final boolean hasValidSession() {
        String sessionId = (String) this.cookies.get("PHPSESSID");
        if (sessionId == null) {
            sessionId = "";
        }
        return SESSION_ID_PATTERN.matcher(sessionId).matches();
    }

    public final String toCookieHeader() {
        // A limit of -1 means no truncation, and order follows the map's iteration. For example,
        // {PHPSESSID=abc12345, x=1} gives "PHPSESSID=abc12345; x=1".
        return CollectionsKt.joinToString(this.cookies.entrySet(), "; ", "", "", -1, "...", new ValueMapper(0));
    }

    public final SessionCookies withCookies(ArrayList headers) {
        List parts;
        // The LinkedHashMap copy keeps insertion order, so cookies from later headers overwrite
        // earlier values for the same name.
        LinkedHashMap merged = new LinkedHashMap(this.cookies);
        int size = headers.size();
        int i = 0;
        while (true) {
            if (i >= size) {
                break;
            }
            String header = (String) headers.get(i);
            i++;
            Pattern splitPattern = COOKIE_SPLIT_PATTERN;
            Intrinsics.checkNotNullParameter(header, "input");
            StringsKt.requireNonNegativeLimit(0);
            Matcher matcher = splitPattern.matcher(header);
            boolean found = matcher.find();
            if (!found) {
                parts = CollectionsKt.listOf(header.toString());
            } else {
                ArrayList pieces = new ArrayList(10);
                int iEnd = 0;
                do {
                    pieces.add(header.subSequence(iEnd, matcher.start()).toString());
                    iEnd = matcher.end();
                } while (matcher.find());
                pieces.add(header.subSequence(iEnd, header.length()).toString());
                parts = pieces;
            }
            Iterator it = parts.iterator();
            while (it.hasNext()) {
                // HttpCookie.parse throws IllegalArgumentException for a piece it cannot parse,
                // which aborts the whole merge.
                for (HttpCookie httpCookie : HttpCookie.parse((String) it.next())) {
                    String name = httpCookie.getName();
                    Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                    String value = httpCookie.getValue();
                    Intrinsics.checkNotNullExpressionValue(value, "getValue(...)");
                    // Every parsed cookie is checked, expired ones included, before it is kept or
                    // removed. Whatever the check throws propagates to the caller.
                    q.CookieSupport.checkCookie(name, value);
                    if (!httpCookie.hasExpired()) {
                        String currentValue = httpCookie.getValue();
                        Intrinsics.checkNotNullExpressionValue(currentValue, "getValue(...)");
                        if (currentValue.length() != 0) {
                            merged.put(httpCookie.getName(), httpCookie.getValue());
                            continue;
                        }
                    }
                    // Expired or emptied cookies are dropped.
                    merged.remove(httpCookie.getName());
                }
            }
        }
        return q.CookieSupport.fromCookieMap(merged);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof SessionCookies) {
            return Intrinsics.areEqual(this.cookies, ((SessionCookies) obj).cookies);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.cookies.hashCode();
    }
}
