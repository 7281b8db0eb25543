/*
 * Singleton list of themes. apply appends, and getThemes hands back the live list, so later
 * applies show up in a list returned earlier.
 */
package lesson;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The colour themes the app offers, in the order they were applied (scheme 1 first). */
public class ThemeManager {
    private static ThemeManager instance;

    // Applied on the start-up worker thread, read on the main thread.
    private final List<ThemeConfig> themes = new CopyOnWriteArrayList<ThemeConfig>();

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public void apply(ThemeConfig theme) {
        // Duplicates are kept, so applying the same theme twice lists it twice.
        themes.add(theme);
    }

    public List<ThemeConfig> getThemes() {
        return themes;
    }
}
