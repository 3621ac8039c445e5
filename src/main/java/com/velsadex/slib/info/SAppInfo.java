/*
 * Reads the running app's display label and version name from the PackageManager, returning an
 * empty string when the lookup fails.
 */
package com.velsadex.slib.info;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class SAppInfo {
    private static final String TAG = "SAppInfo";
    private static final boolean DEBUG = false;

    /**
     * Any exception during the lookup is printed and swallowed, so callers get "" instead of an
     * error.
     */
    public static String getName(Activity activity) {
        String appName = "";
        try {
            PackageManager packageManager = activity.getApplicationContext()
                    .getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    activity.getPackageName(), 0);
            appName = packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * Only NameNotFoundException is caught here; any other exception reaches the caller.
     */
    public static String getVer(Activity activity) {
        String appVer = "";
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(
                    activity.getApplication().getPackageName(), 0);
            appVer = info.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVer;
    }
}
