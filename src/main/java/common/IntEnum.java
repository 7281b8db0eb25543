/*
 * Lets an enum expose an int code through toInt, which IntEnumUtils uses as its map key.
 */
package common;

/** An enum whose constants carry a stable int code. */
public interface IntEnum {
    int toInt();
}
