/*
 * Decides whether an ad request passes or is denied, based on VIP status, a minimum gap in seconds
 * since the last denial, and a random pass chance. setup sets the gap and the percentage, and pass
 * reads and updates the last-ad time kept in SConfigsBase. With the default 180 s, a denial at
 * t=1000 makes every call up to t=1179 pass, and from t=1180 only about 20% pass.
 */
package com.velsadex.slib.strategy;

import android.util.Log;

import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAccInfo;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SProbability;

public class SAdStrategy {
    private static final String TAG = "SAdStrategy";
    private static final boolean DEBUG = false;

    private static final int DEFAULT_PROB_PASS = 20;
    private static final int DEFAULT_MIN_INTERVAL = 180;

    private static int sProbPass = DEFAULT_PROB_PASS;
    // unit: seconds
    private static int sMinInterval = DEFAULT_MIN_INTERVAL;

    public static void setup(int minInterval, int probPass) {
        // minInterval is stored unchecked; 0 or less leaves the interval branch passing only if
        // the clock moves backward.
        sMinInterval = minInterval;
        if (probPass >= 0 && probPass <= 100)
            sProbPass = probPass;
    }
    public static boolean pass(SUserAccInfo accInfo) {
        boolean passed = false;
        int curEpoch = SDateTime.getEpochTime();
        // A null accInfo never passes, so it always counts as a denial.
        if (accInfo != null) {
            if (accInfo.isVip()) {//if is vip
                Log.i(TAG, "VIP PASS");
                passed = true;
            } else if (curEpoch - SConfigsBase.getLastShowAdTime() < sMinInterval) {//interval can not be too short
                Log.i(TAG, "interval PASS");
                passed = true;
            } else if (SProbability.hit(sProbPass)) {//give a little chance
                Log.i(TAG, "Probability PASS");
                passed = true;
            }
        }

        if (!passed) {//last_show_ad_time is only updated when denied
            Log.i(TAG, "DENIED");
            SConfigsBase.setLastShowAdTime(curEpoch);
        }

        return passed;
    }
}
