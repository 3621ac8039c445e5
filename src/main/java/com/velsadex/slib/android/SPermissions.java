/*
 * Checks Android runtime permissions for an activity, requests any that are missing, and shows a
 * toast naming the ones the user denied. check records each activity with an outstanding request
 * in a static list shared by all callers. The host activity must forward its permission callback
 * to onRequestPermissionsResult so the toast is shown.
 */
package com.velsadex.slib.android;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.velsadex.slib.R;

import java.util.ArrayList;
import java.util.List;

public class SPermissions {
    private static final String TAG = "SPermissions";
    private static final boolean DEBUG = false;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; results carrying any
     * other code are ignored.
     */
    private static final int REQUEST_CODE = 1000;

    /**
     * Activities that have a request outstanding. An entry stays until check is called again for
     * that activity.
     */
    private static List<Activity> sWaitResultActivityList = new ArrayList<>();

    /**
     * Returns true when at least one permission is missing, whether a request was sent or the
     * activity was finished. Returns false when all are granted or either argument is null.
     */
    public static boolean check(Activity activity, List<String> permissions) {
        if (activity == null || permissions == null) return false;

        List<String> needPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // Queried without using the result
                ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                needPermissions.add(permission);
            }
        }
        if (!needPermissions.isEmpty()) {
            // A second call for an activity still waiting on missing permissions finishes it
            // instead of asking again, and lets it go.
            if (sWaitResultActivityList.remove(activity)) {
                activity.finish();
            } else {
                sWaitResultActivityList.add(activity);
                String[] requestPermissions = new String[needPermissions.size()];
                needPermissions.toArray(requestPermissions);
                ActivityCompat.requestPermissions(activity, requestPermissions, REQUEST_CODE);
            }
            return true;
        } else {
            // Everything is granted, so any pending entry is dropped and a later denial triggers a
            // fresh request.
            sWaitResultActivityList.remove(activity);
            return false;
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE && permissions.length > 0 && grantResults.length > 0) {
            String permissionsDeniedString = "";
            for (int i=0; i<permissions.length; i++) {
                // Skips entries when grantResults is shorter than permissions.
                if (i >= grantResults.length) continue;
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (!permissionsDeniedString.isEmpty()) permissionsDeniedString += ", ";
                    // Keeps only the last dot-separated segment, so "android.permission.CAMERA"
                    // becomes "CAMERA".
                    String[] s = permissions[i].split("\\.");
                    permissionsDeniedString += s[s.length - 1];
                }
            }
            if (!permissionsDeniedString.isEmpty()) {
                String s = activity.getString(R.string.slib_need_permission);
                // The comma-joined names replace the "XX" placeholder in the localized message.
                s = s.replace("XX", permissionsDeniedString);
                Toast.makeText(activity, s, Toast.LENGTH_LONG).show();
            }
        }
    }
}
