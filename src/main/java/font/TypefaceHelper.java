/*
 * Sets typefaces on TextViews from asset font files. Each created Typeface is kept in a static map
 * keyed by asset path, so later views reuse it. applyAttributes scans the layout attributes for
 * one named font and passes its value to applyTypeface.
 */
package font;

import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/** Applies fonts from the assets to text views; each font file is loaded once. */
public class TypefaceHelper {
    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    /** Applies the asset font named by the view's "font" attribute (any namespace), if it has one. */
    public static void applyAttributes(AttributeSet attrs, TextView view) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("font".equals(attrs.getAttributeName(i))) {
                applyTypeface(view, attrs.getAttributeValue(i));
                // Stops at the first match, so only one font attribute is applied.
                return;
            }
        }
    }

    /** path is the font's path inside the assets, e.g. "fonts/x.ttf". */
    public static void applyTypeface(TextView view, String path) {
        Typeface typeface;
        // Lookup and creation happen under one lock, so two threads asking for the same path
        // create the Typeface once.
        synchronized (cache) {
            typeface = cache.get(path);
            if (typeface == null) {
                // If the asset cannot be read, createFromAsset throws before anything is cached,
                // so the next call tries again.
                typeface = Typeface.createFromAsset(view.getContext().getAssets(), path);
                cache.put(path, typeface);
            }
        }
        view.setTypeface(typeface);
    }
}
