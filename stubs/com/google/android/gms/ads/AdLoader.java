// Stand-in for the AdMob SDK's AdLoader: no ad server here, so loadAd never delivers an ad and
// ends, posted to the main looper, in the ad listener's
// onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {
    private static final String TAG = "AdLoader";

    private final String mUnitId;
    private final AdListener mAdListener;

    private AdLoader(String unitId, AdListener adListener) {
        mUnitId = unitId;
        mAdListener = adListener;
    }

    /**
     * Loads an ad: the ad listener, if one was set, is told there is no fill.
     */
    public void loadAd(AdRequest request) {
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
     * Each for.../with... call returns the builder itself.
     */
    public static class Builder {
        private final String mUnitId;
        private AdListener mAdListener;

        public Builder(Context context, String unitId) {
            mUnitId = unitId;
        }

        /**
         * No app install ad is ever loaded here, so the listener is not kept.
         */
        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            return this;
        }

        /**
         * No content ad is ever loaded here, so the listener is not kept.
         */
        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            mAdListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(mUnitId, mAdListener);
        }
    }
}
