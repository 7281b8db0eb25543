/*
 * An immutable name and value pair, both set once in the constructor.
 */
package app.lesson;

/** A named cached value. */
public class CacheEntry {
    private final String name;
    private final String value;

    public CacheEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
