/*
 * Sends the user to a web page or to this app's store listing through implicit view intents
 * started from the given activity.
 */
package com.velsadex.slib.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;

public class SHttpLink {
    private static final String TAG = "SHttpLink";
    private static final boolean DEBUG = false;

    public static void openWithBrowser(SActivityBase activity, String url) {
        // Returns without doing anything on a null activity or an empty URL.
        if (activity == null || url.isEmpty()) return;

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        Uri uri;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        // A chooser titled from a string resource is shown, so the user always picks the handling
        // app.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.slib_choose_browser)));
    }

    public static void visitMarketDetail(SActivityBase activity) {
        String packageName = activity.getApplication().getPackageName();
        try {
            Uri marketUri = Uri.parse("market://details?id=" + packageName);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            // If no app handles the market URI, a short toast is shown instead.
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(marketIntent);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(activity, activity.getString(R.string.slib_count_not_open_app_store), Toast.LENGTH_SHORT).show();
        }
    }
}
