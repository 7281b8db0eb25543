/*
 * Tells whether text contains an HTML-like tag, using a regular expression.
 */
package app.lesson;

import java.util.regex.Pattern;

public class HtmlUtils {
    /**
     * A letter must follow the "<" or "</", so "<b>", "</p>" and "<br/>" match but "a < b" does
     * not.
     */
    private static final Pattern TAG = Pattern.compile("</?[a-zA-Z][^>]*>");

    /** True if the text holds an HTML tag. */
    public static boolean isHtml(String text) {
        return text != null && TAG.matcher(text).find();
    }
}
