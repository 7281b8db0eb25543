/*
 * One shared Random backs every call.
 */
package app;

import java.util.Random;

public class RandomHelper {
    private static final Random random = new Random();

    /** A random int from min to max, both inclusive. */
    public static int randomInt(int min, int max) {
        // max must not be below min: randomInt(3, 5) draws nextInt(3), 0 to 2, and returns 3 to 5.
        return min + random.nextInt(max - min + 1);
    }
}
