/*
 * Reads and writes two boolean flags in a private preferences file through a singleton that is
 * created on first use. Every read goes straight to SharedPreferences, so nothing is cached here.
 */
package app.lesson;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Session flags kept in SharedPreferences: whether the course was synced with the server since
 * login, and whether sound effects play.
 */
public class UserSession {
    private static UserSession instance;
    private final SharedPreferences prefs =
            AppContext.getContext().getSharedPreferences("session", Context.MODE_PRIVATE);

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public boolean isSynced() {
        // Defaults to false, so a fresh install or cleared app data counts as not synced.
        return prefs.getBoolean("synced", false);
    }

    public void setSynced(boolean synced) {
        // apply stores the value in the background, but a read right after it already returns the
        // new value from SharedPreferences' in-memory copy.
        prefs.edit().putBoolean("synced", synced).apply();
    }

    public boolean isSoundEffectEnabled() {
        // Defaults to true: sound effects play until the user turns them off.
        return prefs.getBoolean("sound_effect", true);
    }

    public void setSoundEffectEnabled(boolean enabled) {
        prefs.edit().putBoolean("sound_effect", enabled).apply();
    }
}
