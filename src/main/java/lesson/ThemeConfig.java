/*
 * Immutable ColorTheme holding the colours for bad, normal and good results as strings, which the
 * getters return unchanged.
 */
package lesson;

import app.ColorTheme;

public class ThemeConfig implements ColorTheme {
    /**
     * The colour strings are kept as given; nothing here parses or checks them.
     */
    private final String badColor;
    private final String normalColor;
    private final String goodColor;

    public ThemeConfig(String badColor, String normalColor, String goodColor) {
        this.badColor = badColor;
        this.normalColor = normalColor;
        this.goodColor = goodColor;
    }

    @Override
    public String getBadColor() {
        return badColor;
    }

    @Override
    public String getNormalColor() {
        return normalColor;
    }

    @Override
    public String getGoodColor() {
        return goodColor;
    }
}
