// Stand-in for the Facebook SDK's graph request (short name g): no Facebook service here, so
// running a request completes, posted to the main looper, with an empty JSON object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

public class g {
    private static final String TAG = "g";

    private final c mCallback;

    private g(c callback) {
        mCallback = callback;
    }

    public interface c {

        void onCompleted(JSONObject object, j response);
    }

    /**
     * Makes a request for the token owner's profile.
     */
    public static g a(a_2 token, c callback) {
        return new g(callback);
    }

    /**
     * Sets the parameters. Nothing is sent here, so they are not kept.
     */
    public void a(Bundle parameters) {
    }

    /**
     * Runs the request.
     */
    public void j() {
        Log.i(TAG, "no Facebook service here");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onCompleted(new JSONObject(), new j());
                }
            }
        });
    }
}
