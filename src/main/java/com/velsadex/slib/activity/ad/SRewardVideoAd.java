/*
 * Shows AdMob rewarded video ads for an activity and reports to an OnRewardResult listener whether
 * the user earned the reward. The constructor reads the app and unit ids from manifest meta-data,
 * initializes MobileAds and starts a preload. show plays a loaded ad at once; otherwise it marks a
 * pending show, requests a load and opens a spinning waiting window. The listener then plays the
 * ad when it loads, or, once the retries run out, closes the window and reports false. The
 * activity's onPause, onResume and onDestroy must be forwarded so the ad instance follows its
 * lifecycle.
 */
package com.velsadex.slib.activity.ad;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.velsadex.slib.widget.SWaitingWindow;

public class SRewardVideoAd {
    public interface OnRewardResult {
        void rewardResult(boolean isReward);
    }

    private static final String TAG = "SRewardVideoAd";
    private static final boolean DEBUG = false;

    private static final String APP_ID = "com.velsadex.video.ad.admob.app.id";
    private static final String UNIT_ID = "com.velsadex.video.ad.admob.unit.id";
    /**
     * Number of reloads after a failure before giving up. The first failure sets mRetryCnt to 1
     * and reloads; the second makes it 2, which exceeds 1, so the count resets and a waiting show
     * is cancelled.
     */
    private static final int RETRY_MAX = 1;

    private Activity mOwner;
    private String mUnitId;
    private RewardedVideoAd mRewardedVideoAd;
    private OnRewardResult mOnRewardResult;
    private int mRetryCnt;
    private SWaitingWindow mSWaitingWindow;

    /**
     * Static, so these flags are shared by all instances in the process rather than held per
     * activity.
     */
    private static boolean sWaitForShow = false;
    private static boolean sVideoPlaying = false;

    public SRewardVideoAd(Activity activity) {
        mOwner = activity;

        //init waiting window
        ViewGroup content = (ViewGroup) mOwner.getWindow().getDecorView();
        mSWaitingWindow = new SWaitingWindow(content, SWaitingWindow.ANIM_TYPE_SPINNING);

        String appId;
        try {
            ApplicationInfo info = mOwner.getPackageManager().getApplicationInfo(mOwner.getPackageName(), PackageManager.GET_META_DATA);
            appId = info.metaData.getString(APP_ID);
            mUnitId = info.metaData.getString(UNIT_ID);
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, e.getMessage());
            mUnitId = "";
            // Returning here leaves mRewardedVideoAd null, which onDestroy, onPause and onResume
            // check for.
            return;
        }

        MobileAds.initialize(mOwner, appId);

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mOwner);
        // The ad instance may be shared. This instance's listener replaces any earlier one, so the
        // callbacks act on this instance's retry count, waiting window and reward listener.
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.i(TAG, "onRewardedVideoAdLoaded");
                mRetryCnt = 0;
                if (sWaitForShow) {
                    sWaitForShow = false;
                    mRewardedVideoAd.show();
                    sVideoPlaying = true;
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Log.i(TAG, "onRewardedVideoAdOpened");
                mSWaitingWindow.close();
            }

            @Override
            public void onRewardedVideoStarted() {
                Log.i(TAG, "onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.i(TAG, "onRewardedVideoAdClosed");
                sVideoPlaying = false;
                // Closing starts loading the next ad so a later show can play it at once. A close
                // without a prior onRewarded sends no result to the listener.
                mRewardedVideoAd.loadAd(mUnitId, new AdRequest.Builder().build());
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                Log.i(TAG, "onRewarded");
                if (mOnRewardResult != null) mOnRewardResult.rewardResult(true);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Log.i(TAG, "onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                Log.i(TAG, "onRewardedVideoAdFailedToLoad " + i);
                // Failures reported while a video is playing are ignored, so they neither count as
                // retries nor cancel a pending show.
                if (sVideoPlaying) {
                    Log.i(TAG, "onRewardedVideoAdClosed sVideoPlaying");
                    return;
                }
                mRetryCnt++;
                if (mRetryCnt > RETRY_MAX) {
                    mRetryCnt = 0;
                    if (sWaitForShow) {
                        // no need to wait
                        mSWaitingWindow.close();
                        if (mOnRewardResult != null) mOnRewardResult.rewardResult(false);
                        sWaitForShow = false;
                    }
                } else {
                    mRewardedVideoAd.loadAd(mUnitId, new AdRequest.Builder().build());
                }
            }
        });

        mRetryCnt = 0;
        if (!mRewardedVideoAd.isLoaded()) {
            Log.i(TAG, "UnitId: " + mUnitId);
            mRewardedVideoAd.loadAd(mUnitId, new AdRequest.Builder().build());
        }
    }

    /**
     * Also closes the waiting window, which may still be open if a pending show never resolved.
     */
    public void onDestroy() {
        if (mRewardedVideoAd != null) mRewardedVideoAd.destroy(mOwner);
        mSWaitingWindow.close();
    }

    public void onPause() {
        if (mRewardedVideoAd != null) mRewardedVideoAd.pause(mOwner);
    }

    public void onResume() {
        if (mRewardedVideoAd != null) mRewardedVideoAd.resume(mOwner);
    }

    public void setOnRewardResult(OnRewardResult listener) {
        mOnRewardResult = listener;
    }

    public void show() {
        // Example: with no ad loaded, sWaitForShow becomes true and the window opens. A later
        // onRewardedVideoAdLoaded clears the flag, shows the ad and sets sVideoPlaying, and
        // onRewardedVideoAdOpened then closes the window.
        if (!mRewardedVideoAd.isLoaded()) {
            Log.i(TAG, "UnitId: " + mUnitId);
            sWaitForShow = true;
            mRewardedVideoAd.loadAd(mUnitId, new AdRequest.Builder().build());
            mSWaitingWindow.open("");
        } else {
            mRetryCnt = 0;
            sWaitForShow = false;
            mRewardedVideoAd.show();
            sVideoPlaying = true;
        }
    }
}
