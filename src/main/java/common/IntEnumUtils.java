/*
 * Builds a reverse lookup from int code to enum constant by walking the constants in declaration
 * order.
 */
package common;

import java.util.HashMap;
import java.util.Map;

public class IntEnumUtils {

    /** Maps each constant's code to the constant; usable from the enum's own static initialiser. */
    public static <E extends Enum<E> & IntEnum> Map<Integer, E> toMap(Class<E> cls) {
        Map<Integer, E> map = new HashMap<Integer, E>();
        for (E e : cls.getEnumConstants()) {
            // If two constants share a code, the later one replaces the earlier one in the map.
            map.put(e.toInt(), e);
        }
        return map;
    }
}
