/*
 * Every accessor opens the private "reminder" preferences through AppContext's context and reads
 * or writes one key. The setters use apply, so a value is visible in memory at once and reaches
 * disk in the background. The boolean getters return the caller's default while their key was
 * never written.
 */
package app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import app.lesson.AppContext;

/** Study reminder settings, kept in SharedPreferences. */
public class ReminderConfig {
    private static final String KEY_TIME = "reminder_time";
    private static final String KEY_AUTO_STOP = "auto_stop";
    private static final String KEY_REMINDER_ON = "reminder_on";
    private static ReminderConfig instance;

    public static synchronized ReminderConfig getInstance() {
        if (instance == null) {
            instance = new ReminderConfig();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("reminder", Context.MODE_PRIVATE);
    }

    /** The reminder time, or null if none was set. */
    public Date getReminderTime() {
        SharedPreferences prefs = prefs();
        // contains is checked first, so an unset time gives null rather than a Date built from the
        // default 0.
        return prefs.contains(KEY_TIME) ? new Date(prefs.getLong(KEY_TIME, 0)) : null;
    }

    public void setReminderTime(Date time) {
        // Stored as epoch milliseconds; a null time throws NullPointerException.
        prefs().edit().putLong(KEY_TIME, time.getTime()).apply();
    }

    public boolean isAutoStop(boolean defaultValue) {
        return prefs().getBoolean(KEY_AUTO_STOP, defaultValue);
    }

    public void setAutoStop(boolean autoStop) {
        prefs().edit().putBoolean(KEY_AUTO_STOP, autoStop).apply();
    }

    public boolean isReminderOn(boolean defaultValue) {
        return prefs().getBoolean(KEY_REMINDER_ON, defaultValue);
    }
}
