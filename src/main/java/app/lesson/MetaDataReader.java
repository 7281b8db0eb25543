/*
 * Reads one string from the application's manifest meta-data, returning the given default when it
 * is missing.
 */
package app.lesson;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** Reads string meta-data of the application element in the manifest. */
public class MetaDataReader {

    public static String getString(Context context, String key, String defaultValue) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest has no meta-data; getString is null for a missing
            // key or a value that is not a string, and both give the default.
            String value = metaData != null ? metaData.getString(key) : null;
            return value != null ? value : defaultValue;
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
    }
}
