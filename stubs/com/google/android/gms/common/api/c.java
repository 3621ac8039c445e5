// Stand-in for Play services' API client (short name c): no Google Play services here, so it
// never connects, and reportConnectionFailed tells the listener given to the builder, posted to
// the main looper.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class c {
    private static final String TAG = "c";

    private final c_2 mOnConnectionFailedListener;

    private c(c_2 listener) {
        mOnConnectionFailedListener = listener;
    }

    /**
     * Stand-in's own: called by the stand-in sign-in API on each sign-in attempt.
     */
    public void reportConnectionFailed() {
        Log.i(TAG, "no Google Play services here");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mOnConnectionFailedListener != null) {
                    mOnConnectionFailedListener.onConnectionFailed(new com.google.android.gms.common.a_2());
                }
            }
        });
    }

    public interface c_2 {

        void onConnectionFailed(com.google.android.gms.common.a_2 connectionResult);
    }

    /**
     * Builder. Each a(...) returns the builder itself, and b() builds the client.
     */
    public static class a_2 {
        private c_2 mListener;

        public a_2(Context context) {
        }

        public a_2 a(Activity owner, c_2 listener) {
            mListener = listener;
            return this;
        }

        /**
         * The API and its options are not used here.
         */
        public a_2 a(String api, Object options) {
            return this;
        }

        public c b() {
            return new c(mListener);
        }
    }
}
