/*
 * Turns analytics calls into an event name and an ordered string map, all passed to
 * EventLogger.log. Page views become the event "page_view" with the category, the page name and
 * any ids. The context argument is not passed on.
 */
package app.lesson;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import lesson.EventLogger;

/** Turns the app's analytics calls into named events with string parameters for EventLogger. */
public class EventTracker {
    private static final String[] ID_KEYS = {"course_id", "unit_id", "lesson_id"};

    public static void trackEvent(Context context, String name, Map<String, String> params) {
        EventLogger.log(name, params);
    }

    public static void trackEvent(Context context, String name, EventParam... params) {
        // LinkedHashMap keeps the params' order; a repeated key keeps its first place but takes
        // the last value.
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (EventParam param : params) {
            map.put(param.getKey(), param.getValue());
        }
        EventLogger.log(name, map);
    }

    public static void trackPage(Context context, String category, String pageName) {
        trackPage(context, category, pageName, new String[0]);
    }

    /** A page view is logged as the event "page_view"; ids are course id, unit id, lesson id in order. */
    public static void trackPage(Context context, String category, String pageName, String... ids) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("category", category);
        map.put("page_name", pageName);
        // Ids fill ID_KEYS in order, so at most three may be passed; trackPage(c, "lesson",
        // "intro", "c1", "u2") logs category, page_name, course_id c1 and unit_id u2.
        for (int i = 0; i < ids.length; i++) {
            map.put(ID_KEYS[i], ids[i]);
        }
        EventLogger.log("page_view", map);
    }
}
