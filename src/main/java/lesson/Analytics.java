/*
 * Static holder for analytics settings. init records the key and the channel, and Tracker reads
 * them back when it formats each event. Before init runs, both getters return null.
 */
package lesson;

import android.content.Context;

/** Keeps the analytics key and channel that Tracker tags events with. */
public class Analytics {
    private static String key;
    private static String channel;

    public static void init(Context context, String appKey, String secret, String appChannel) {
        key = appKey;
        channel = appChannel;
    }

    public static String getKey() {
        return key;
    }

    public static String getChannel() {
        return channel;
    }
}
