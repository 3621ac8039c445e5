package com.velsadex.slib.strategy;

import android.view.ViewGroup;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAccInfo;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SProbability;
import com.velsadex.slib.widget.SPromptWindow;

public class SAccSecurityPromptStrategy {
    private static final String TAG = "SAccSecurityPromptStrategy";
    private static final boolean DEBUG = false;

    private static final int DEFAULT_PROB_PASS = 33;
    private static final int DEFAULT_MIN_INTERVAL = 180;

    private static int sProbPass = DEFAULT_PROB_PASS;

    /**
     * Values outside 0..100 are ignored and the previous probability stays, since SProbability.hit
     * throws on them.
     */
    public static void setup(int probPass) {
        if (probPass >= 0 && probPass <= 100)
            sProbPass = probPass;
    }
    /**
     * Opens the prompt only for a VIP account not yet asked, and then only with sProbPass percent
     * chance. accInfo must not be null.
     */
    public static boolean check(SActivityBase activity, SUserAccInfo accInfo) {
        boolean checked = false;
        int curEpoch = SDateTime.getEpochTime();
        if (accInfo.isVip() && !SConfigsBase.isAccSecurityNeverAsked() && SProbability.hit(sProbPass)) {
            ViewGroup swView = (ViewGroup) activity.getWindow().getDecorView();
            SPromptWindow swin = new SPromptWindow(swView);
            swin.open(1, "hello", "do something");
            checked = true;
        }
        return checked;
    }
}
