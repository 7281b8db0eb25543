/*
 * Device and app identity: the app's version name from the package manager, and the device's
 * ANDROID_ID read through AppContext, which must have been set up first.
 */
package app.lesson;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class DeviceInfo {
    private static DeviceInfo instance;

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    /** The app's versionName, or "" if the package cannot be read. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Only a missing package is caught; any other failure still propagates.
            return "";
        }
    }

    /** The device's ANDROID_ID. */
    public String getDeviceId() {
        // Needs AppContext.setup to have run first, as AppContext.getContext() is null before it.
        return Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
