/*
 * SettingsManager hands out implementations from ThemeManager's list by scheme number.
 */
package app;

/** The colours ("#rrggbb") that bad, normal and good scores are drawn in. */
public interface ColorTheme {

    String getBadColor();

    String getNormalColor();

    String getGoodColor();
}
