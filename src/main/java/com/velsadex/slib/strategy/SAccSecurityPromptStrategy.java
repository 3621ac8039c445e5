/*
 * Decides whether to show an account-security prompt over an activity and, when it does, links the
 * prompt's three buttons to settings kept in SConfigsBase. setup changes the pass percentage that
 * check later uses. check reads the last-shown time and the never-ask flag from SConfigsBase and
 * writes them back, so every call shares that state. With the default 33, a VIP user checked 200
 * seconds after the last prompt sees it on about one call in three.
 */
package com.velsadex.slib.strategy;

import android.view.ViewGroup;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.account.SAccountActivity;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAccInfo;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SProbability;
import com.velsadex.slib.widget.SOnWindowClosed;
import com.velsadex.slib.widget.SPromptWindow;

public class SAccSecurityPromptStrategy {
    private static final String TAG = "SAccSecurityPromptStrategy";
    private static final boolean DEBUG = false;

    private static final int DEFAULT_PROB_PASS = 33;
    private static final int DEFAULT_MIN_INTERVAL = 180;

    private static int sProbPass = DEFAULT_PROB_PASS;

    /**
     * Values outside 0–100 are ignored and the previous percentage stays, because SProbability.hit
     * throws for them.
     */
    public static void setup(int probPass) {
        if (probPass >= 0 && probPass <= 100)
            sProbPass = probPass;
    }
    /**
     * Opens the prompt only for a VIP account that has not chosen never to be asked, at least
     * DEFAULT_MIN_INTERVAL seconds after the last prompt, and then only with sProbPass percent
     * chance. accInfo must not be null.
     */
    public static boolean check(final SActivityBase activity, SUserAccInfo accInfo) {
        boolean checked = false;
        int curEpoch = SDateTime.getEpochTime();
        if (accInfo.isVip() && !SConfigsBase.isAccSecurityNeverAsked()
                && curEpoch - SConfigsBase.getLastShowAccSecurityTime() >= DEFAULT_MIN_INTERVAL
                && SProbability.hit(sProbPass)) {
            // The time is stamped before the window opens, so the next interval is counted from
            // when the prompt appeared, whatever the answer.
            SConfigsBase.setLastShowAccSecurityTime(curEpoch);
            // The prompt is attached to the activity's decor view, so it covers the whole window.
            ViewGroup swView = (ViewGroup) activity.getWindow().getDecorView();
            SPromptWindow swin = new SPromptWindow(swView);
            swin.setupButtons(activity.getString(R.string.slib_later), SPromptWindow.BUTTON_DIMMED,
                    activity.getString(R.string.slib_acc_security_go), SPromptWindow.BUTTON_HIGHLIGHT,
                    activity.getString(R.string.slib_never_ask), SPromptWindow.BUTTON_DIMMED);
            swin.setOnWindowClosed(new SOnWindowClosed() {
                @Override
                public void onClosed(int closeMark) {
                    // Mark 2 opens the account screen, mark 3 stops the prompt for good; mark 1
                    // only waits for the next interval.
                    if (closeMark == SPromptWindow.ANSWER_BUTTON2) {
                        SAccountActivity.startActivity(activity, SConfigsBase.getAdLogoResId(),
                                SConfigsBase.getAdSloganResId());
                    } else if (closeMark == SPromptWindow.ANSWER_BUTTON3) {
                        SConfigsBase.setAccSecurityNeverAsked(true);
                    }
                }
            });
            swin.open(SPromptWindow.TYPE_VERTICAL, activity.getString(R.string.slib_acc_security_title),
                    activity.getString(R.string.slib_acc_security_desc));
            checked = true;
        }
        // True only when a prompt was opened on this call.
        return checked;
    }
}
