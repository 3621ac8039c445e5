// Stand-in for the AdMob SDK's native ad loader (short name b_2): no ad server here, so a(AdRequest)
// never delivers an ad and ends, posted to the main looper, in the ad listener's
// onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class b_2 {
    private static final String TAG = "b_2";

    private final String mUnitId;
    private final AdListener mAdListener;

    private b_2(String unitId, AdListener adListener) {
        mUnitId = unitId;
        mAdListener = adListener;
    }

    /**
     * Loads an ad: the ad listener, if one was set, is told there is no fill.
     */
    public void a(AdRequest request) {
        Log.i(TAG, "no ad server here, no fill for " + mUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /**
     * Builder. Each a(listener) returns the builder itself, and a() builds the loader.
     */
    public static class a_2 {
        private final String mUnitId;
        private AdListener mAdListener;

        public a_2(Context context, String unitId) {
            mUnitId = unitId;
        }

        /**
         * No app install ad is ever loaded here, so the listener is not kept.
         */
        public a_2 a(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            return this;
        }

        /**
         * No content ad is ever loaded here, so the listener is not kept.
         */
        public a_2 a(NativeContentAd.OnContentAdLoadedListener listener) {
            return this;
        }

        public a_2 a(AdListener listener) {
            mAdListener = listener;
            return this;
        }

        public b_2 a() {
            return new b_2(mUnitId, mAdListener);
        }
    }
}
