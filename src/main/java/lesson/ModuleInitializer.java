/*
 * Single static entry point called during start-up; all the work is delegated to DatabaseHelper.
 */
package lesson;

import android.content.Context;

import app.DatabaseHelper;

/**
 * Prepares the data module at start-up.
 */
public class ModuleInitializer {

    /**
     * Opens the app database, creating its tables on first start, so that later reads find them.
     * The flag (false at the one call) selects nothing here.
     */
    public static void init(Context context, boolean flag) {
        // Called only for its effect; the returned database is not kept.
        DatabaseHelper.getInstance().getDatabase(true);
    }
}
