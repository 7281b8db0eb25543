/*
 * Static holder for the application context and the start-up settings, filled by setup and set and
 * read anywhere through the getters. The getters return null until setup or set has run.
 */
package app.lesson;

import android.content.Context;

import lesson.ApiConfig;

/**
 * The application context and the start-up settings, set once by MyApplication.
 */
public class AppContext {
    private static Context context;
    private static String appId;
    private static boolean debug;
    private static String userId;
    private static String baseUrl;
    private static AccessInfo accessInfo;
    private static ApiConfig apiConfig;

    public static void setup(Context context) {
        // Only the application context is kept, so this static field never holds on to an activity
        // that passes itself in.
        AppContext.context = context.getApplicationContext();
    }

    public static void set(String appId, boolean debug, String userId, String baseUrl,
                           AccessInfo accessInfo, ApiConfig apiConfig) {
        AppContext.appId = appId;
        AppContext.debug = debug;
        AppContext.userId = userId;
        AppContext.baseUrl = baseUrl;
        AppContext.accessInfo = accessInfo;
        AppContext.apiConfig = apiConfig;
    }

    public static Context getContext() {
        return context;
    }

    public static ApiConfig getApiConfig() {
        return apiConfig;
    }
}
