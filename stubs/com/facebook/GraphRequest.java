// Stand-in for the Facebook SDK's GraphRequest: no Facebook service here, so
// running a request completes, posted to the main looper, with an empty JSON object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

public class GraphRequest {
    private static final String TAG = "GraphRequest";

    private final GraphJSONObjectCallback mCallback;

    private GraphRequest(GraphJSONObjectCallback callback) {
        mCallback = callback;
    }

    public interface GraphJSONObjectCallback {

        void onCompleted(JSONObject object, GraphResponse response);
    }

    /**
     * Makes a request for the token owner's profile.
     */
    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    /**
     * Sets the parameters. Nothing is sent here, so they are not kept.
     */
    public void setParameters(Bundle parameters) {
    }

    /**
     * Runs the request.
     */
    public void executeAsync() {
        Log.i(TAG, "no Facebook service here");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onCompleted(new JSONObject(), new GraphResponse());
                }
            }
        });
    }
}
