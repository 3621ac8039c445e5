/*
 * Wraps a single AdMob interstitial whose unit id comes from the app manifest meta-data, keeping
 * one ad loaded and showing it only when the strategy counter says so. The constructor loads the
 * first ad, and the listener loads a new one each time an ad is closed, so check can find a ready
 * ad on later calls. When the id cannot be read or is empty, mInterstitialAd stays null and both
 * load and check do nothing.
 */
package com.velsadex.slib.activity.ad;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.strategy.SInterstitialAdStrategy;
import com.velsadex.slib.utils.SDateTime;

public class SInterstitialAd {
    private static final String TAG = "SInterstitialAd";
    private static final boolean DEBUG = false;

    private static final String AD_ID = "com.velsadex.interstitial.ad.admob.id";

    private InterstitialAd mInterstitialAd;
    /**
     * Counter fed back into SInterstitialAdStrategy.tick on each check that finds a loaded ad. It
     * starts at -1, and an ad is shown only when tick returns 0.
     */
    private int mTickCnt = -1;

    @SuppressWarnings("ConstantConditions")
    public SInterstitialAd(Context context) {
        String id;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            id = info.metaData.getString(AD_ID);
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, e.getMessage());
            return;
        }

        if (id == null || id.isEmpty()) return;
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(id);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdClosed() {
                // Reloading after close keeps an ad ready for the next check.
                super.onAdClosed();
                load();
            }
        });

        load();
    }

    private void load() {
        if (mInterstitialAd != null) {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public boolean check() {
        // Ticks advance only while an ad is loaded, so calls made before the load finishes do not
        // count toward showing one.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mTickCnt = SInterstitialAdStrategy.tick(mTickCnt);
            if (mTickCnt == 0) {
                // time to show the ad
                SConfigsBase.setLastShowAdTime(SDateTime.getEpochTime());
                mInterstitialAd.show();
                return true;
            }
        }
        return false;
    }


}
