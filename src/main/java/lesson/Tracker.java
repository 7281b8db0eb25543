/*
 * Singleton that formats an event as "[channel/key] name params" and writes it to the log at info
 * level.
 */
package lesson;

import android.util.Log;

import java.util.Map;

/** Writes each event to the log. The analytics service itself is not rebuilt. */
public class Tracker {
    private static final String TAG = "Tracker";
    private static Tracker instance;

    public static synchronized Tracker getInstance() {
        if (instance == null) {
            instance = new Tracker();
        }
        return instance;
    }

    public void track(String name, Map<String, String> params) {
        // Before Analytics.init, both tags print as null, so the line reads "[null/null] open {}"
        // for an empty map.
        Log.i(TAG, "[" + Analytics.getChannel() + "/" + Analytics.getKey() + "] " + name + " " + params);
    }
}
