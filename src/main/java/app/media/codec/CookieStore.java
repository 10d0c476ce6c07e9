package app.media.codec;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the API session's cookies in private preferences, across restarts. */
public final class CookieStore {
    public final SharedPreferences prefs;

    public CookieStore(Context context) {
        this.prefs = context.getSharedPreferences("legacy_api", Context.MODE_PRIVATE);
    }

    public String readCookies() {
        return prefs.getString("cookies", null);
    }

    /** Stores value, or removes the cookies for null; a failed write throws. */
    public void writeCookies(String value) {
        SharedPreferences.Editor editor = value == null ? prefs.edit().remove("cookies") : prefs.edit().putString("cookies", value);
        if (!editor.commit()) {
            throw new IllegalStateException("Cookies not saved");
        }
    }
}
