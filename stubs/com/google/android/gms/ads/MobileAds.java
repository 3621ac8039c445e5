// Stand-in for the AdMob SDK's MobileAds: no ad server here, so initialize does nothing and each
// call hands out a new rewarded video ad that never loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    private static final String TAG = "MobileAds";

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
        Log.i(TAG, "initialize: no ad server here");
    }

    /**
     * A new instance on every call, so no listener is carried over from an earlier caller.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
