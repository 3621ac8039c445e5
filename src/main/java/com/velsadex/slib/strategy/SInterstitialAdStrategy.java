package com.velsadex.slib.strategy;

import android.util.Log;

import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.utils.SDateTime;

public class SInterstitialAdStrategy {
    private static final String TAG = "SInterstitialAdStrategy";
    private static final boolean DEBUG = false;

    private static final int DEFAULT_TICK_TIMES = 5;
    // unit: seconds
    private static final int DEFAULT_MIN_INTERVAL = 180;

    /**
     * The count lives in the caller and starts at -1; a result of 0 means the ad shows now. A
     * count of -1 or 0 begins a new round, so with 5 the counts run 4, 3, 2, 1, 0 and the ad shows
     * on every 5th tick. A VIP always gets -1. A round that reaches 0 within DEFAULT_MIN_INTERVAL
     * of the last ad (LAST_SHOW_AD_TIME, which the caller stores when it shows one) waits at 1,
     * so the ad shows on the first tick after the interval.
     */
    public static int tick(int cnt) {
        if (SConfigsBase.getUserAccInfo().isVip()) {//if is vip
            Log.i(TAG, "VIP PASS");
            return -1;
        }

        if (cnt <= 0) {//a new round
            cnt = DEFAULT_TICK_TIMES;
        }
        cnt--;

        if (cnt == 0 && SDateTime.getEpochTime() - SConfigsBase.getLastShowAdTime() < DEFAULT_MIN_INTERVAL) {//interval can not be too short
            Log.i(TAG, "interval PASS");
            cnt = 1;
        }
        if (DEBUG) Log.i(TAG, "tick " + cnt);

        return cnt;
    }
}
