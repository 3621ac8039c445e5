// Stand-in for Play services' GoogleApiClient: no Google Play services here, so it
// never connects, and reportConnectionFailed tells the listener given to the builder, posted to
// the main looper.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    private static final String TAG = "GoogleApiClient";

    private final OnConnectionFailedListener mOnConnectionFailedListener;

    private GoogleApiClient(OnConnectionFailedListener listener) {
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
                    mOnConnectionFailedListener.onConnectionFailed(new ConnectionResult());
                }
            }
        });
    }

    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult connectionResult);
    }

    /**
     * enableAutoManage and addApi return the builder itself, and build() builds the client.
     */
    public static class Builder {
        private OnConnectionFailedListener mListener;

        public Builder(Context context) {
        }

        public Builder enableAutoManage(Activity owner, OnConnectionFailedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * The API and its options are not used here.
         */
        public Builder addApi(String api, Object options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mListener);
        }
    }
}
