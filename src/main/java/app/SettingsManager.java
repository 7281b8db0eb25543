/*
 * Reads and writes one int in the private "settings" preferences, which gives scheme 1 when none
 * was ever set. A scheme number becomes a ColorTheme by indexing ThemeManager's theme list, so
 * getColorTheme() always follows the stored choice.
 */
package app;

import android.content.Context;
import android.content.SharedPreferences;

import app.lesson.AppContext;
import lesson.ThemeManager;

/** The chosen colour scheme (1 or 2), kept in SharedPreferences. */
public class SettingsManager {
    private static final String KEY_COLOR_SCHEME = "color_scheme";
    private static SettingsManager instance;

    public static synchronized SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public int getColorScheme() {
        return prefs().getInt(KEY_COLOR_SCHEME, 1);
    }

    public void setColorScheme(int scheme) {
        prefs().edit().putInt(KEY_COLOR_SCHEME, scheme).apply();
    }

    public ColorTheme getColorTheme() {
        return getColorTheme(getColorScheme());
    }

    /** Scheme n is the n-th theme applied to ThemeManager. */
    public ColorTheme getColorTheme(int scheme) {
        // One-based: scheme 2 reads index 1, and a scheme outside 1 to the list size throws
        // IndexOutOfBoundsException.
        return ThemeManager.getInstance().getThemes().get(scheme - 1);
    }
}
