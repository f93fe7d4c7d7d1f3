package jp.co.weltalin.pv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Gives this install's visitor id, the B cookie.
 */
public class BCookieProvider {

    private static final String PREFERENCES = "jp.co.weltalin.pv";
    private static final String KEY_B_COOKIE = "b_cookie";

    private static BCookieProvider instance = null;

    public static synchronized BCookieProvider getInstance() {
        if (instance == null) {
            instance = new BCookieProvider();
        }
        return instance;
    }

    /**
     * Makes the id on first use and keeps it, so the same id comes back later.
     */
    public synchronized String getBCookie(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE);
        String bCookie = preferences.getString(KEY_B_COOKIE, null);
        if (bCookie == null) {
            bCookie = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_B_COOKIE, bCookie).apply();
        }
        return bCookie;
    }
}
