// Stand-in for the AdMob SDK's RewardedVideoAd: no ad server here, so loadAd ends, posted to the
// main looper, in the listener's onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL),
// isLoaded() is always false, show() does nothing and nothing is ever rewarded.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public final class RewardedVideoAd {
    private static final String TAG = "RewardedVideoAd";

    private RewardedVideoAdListener mListener;

    public RewardedVideoAd() {
    }

    public RewardedVideoAdListener getRewardedVideoAdListener() {
        return mListener;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    /**
     * The listener set when the failure runs, if any, is told there is no fill.
     */
    public void loadAd(String unitId, AdRequest request) {
        Log.i(TAG, "no ad server here, no fill for " + unitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Nothing is ever loaded, so there is nothing to show.
     */
    public void show() {
        Log.i(TAG, "show: no ad loaded");
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    /**
     * Drops the listener, so a pending failure reaches no one.
     */
    public void destroy(Context context) {
        mListener = null;
    }
}
