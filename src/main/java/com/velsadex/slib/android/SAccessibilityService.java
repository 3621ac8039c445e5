/*
 * Reports whether a given accessibility service is switched on. It reads the secure setting that
 * lists enabled services as colon-separated flattened component names, and compares each entry
 * with the component built from the context's package and the given class.
 */
package com.velsadex.slib.android;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class SAccessibilityService {
    private static final boolean DEBUG = false;
    private static final String TAG = "SAccessibilityService";

    public static boolean isEnabled(Context context, Class<?> serviceClazz) {
        ComponentName me = new ComponentName(context, serviceClazz);
        String enabledServices = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        boolean accessibilityFound = false;
        if (enabledServices != null) {
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');

            splitter.setString(enabledServices);
            while (splitter.hasNext()) {
                // Entries that cannot be parsed give null and are skipped. A missing setting
                // leaves the result false.
                ComponentName enabledService = ComponentName.unflattenFromString(splitter.next());
                if (enabledService != null && enabledService.equals(me)) {
                    accessibilityFound = true;
                    break;
                }
            }
        }
        return accessibilityFound;
    }
}
