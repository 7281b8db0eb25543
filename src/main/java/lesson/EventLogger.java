/*
 * Static relay to one Tracker; setTracker replaces any earlier one.
 */
package lesson;

import java.util.Map;

/** Hands events to the registered tracker; events before registration are dropped. */
public class EventLogger {
    private static Tracker tracker;

    public static void setTracker(Tracker t) {
        tracker = t;
    }

    public static void log(String name, Map<String, String> params) {
        // The field is read once, so a concurrent setTracker(null) cannot clear it between the
        // check and the call.
        Tracker t = tracker;
        if (t != null) {
            t.track(name, params);
        }
    }
}
