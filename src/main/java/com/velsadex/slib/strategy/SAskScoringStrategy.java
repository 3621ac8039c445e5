/*
 * Decides when to ask the user to rate the app and records the answer. check skips users who have
 * scored or who declined sSayNoTimes times, and evaluates at most once per 60 s. The first
 * sOpenTimes evaluations pass silently, the next one prompts, and after that each evaluation
 * prompts with a chance of sProbPass percent. All counters and timestamps live in SConfigsBase,
 * and the prompt's close callback updates them.
 */
package com.velsadex.slib.strategy;

import android.util.Log;
import android.view.ViewGroup;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.android.SHttpLink;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SProbability;
import com.velsadex.slib.widget.SOnWindowClosed;
import com.velsadex.slib.widget.SPromptWindow;

public class SAskScoringStrategy {
    private static final String TAG = "SAskScoringStrategy";
    private static final boolean DEBUG = false;

    private static final int DEFAULT_OPEN_TIMES = 3;
    private static final int DEFAULT_PROB_PASS = 10;
    private static final int DEFAULT_SAY_NO_TIMES = 3;
    // unit: seconds
    private static final int DEFAULT_MIN_INTERVAL = 60;

    private static int sOpenTimes = DEFAULT_OPEN_TIMES;
    private static int sProbPass = DEFAULT_PROB_PASS;
    private static int sSayNoTimes = DEFAULT_SAY_NO_TIMES;

    /**
     * openTimes and sayNoTimes are stored unchecked; a probPass outside 0–100 is ignored.
     */
    public static void setup(int openTimes, int probPass, int sayNoTimes) {
        sOpenTimes = openTimes;
        if (probPass >= 0 && probPass <= 100)
            sProbPass = probPass;
        sSayNoTimes = sayNoTimes;
    }
    public static boolean check(SActivityBase activity) {
        boolean checked = false;
        // Once the user has scored, check never prompts again.
        if (SConfigsBase.isAlreadyScored()) {
        } else if (SConfigsBase.getScoreSayNoCount() >= sSayNoTimes) {
            Log.i(TAG, "never ask PASS");
        } else {
            int curEpoch = SDateTime.getEpochTime();
            if (curEpoch - SConfigsBase.getLastShowAskScoreTime() < DEFAULT_MIN_INTERVAL) {
                Log.i(TAG, "interval PASS");
            } else {
                // The time is stamped on every evaluation past the interval, even one that ends
                // without a prompt, so the next evaluation waits another 60 s.
                SConfigsBase.setLastShowAskScoreTime(curEpoch);

                boolean shouldPrompt = false;
                int scoreCheckCount = SConfigsBase.getScoreCheckCount();

                // Trace with sOpenTimes 3: counts 0, 1 and 2 become 1, 2 and 3 with no prompt; at
                // count 3 the prompt opens and the count becomes 4; from 4 on, the random branch
                // below decides.
                if (scoreCheckCount < sOpenTimes) {
                    scoreCheckCount++;
                    SConfigsBase.setScoreCheckCount(scoreCheckCount);
                    Log.i(TAG, "openTimes PASS " + scoreCheckCount);
                } else {
                    if (scoreCheckCount == sOpenTimes) {
                        shouldPrompt = true;
                        scoreCheckCount++;
                        SConfigsBase.setScoreCheckCount(scoreCheckCount);
                    } else if (SProbability.hit((100 - sProbPass))) {
                        Log.i(TAG, "Probability PASS");
                    } else {
                        shouldPrompt = true;
                    }
                }

                if (shouldPrompt) {
                    checked = true;
                    ViewGroup swView = (ViewGroup) activity.getWindow().getDecorView();
                    SPromptWindow swin = new SPromptWindow(swView);
                    swin.setupButtons(activity.getString(R.string.slib_later), SPromptWindow.BUTTON_DIMMED,
                            activity.getString(R.string.slib_like_go_score), SPromptWindow.BUTTON_HIGHLIGHT,
                            activity.getString(R.string.slib_unlike_go_score), SPromptWindow.BUTTON_DIMMED);
                    swin.setOnWindowClosed(new SOnWindowClosed() {
                        @Override
                        public void onClosed(int closeMark) {
                            if (closeMark == SPromptWindow.ANSWER_BUTTON1) {
                                int count = SConfigsBase.getScoreSayNoCount();
                                // The count stops at sSayNoTimes, the same limit checked above, so
                                // after that many 'later' answers check never prompts.
                                if (count < sSayNoTimes) {
                                    SConfigsBase.setScoreSayNoCount(++count);
                                }

                            } else if (closeMark == SPromptWindow.ANSWER_BUTTON2 || closeMark == SPromptWindow.ANSWER_BUTTON3) {
                                // Either of the other two buttons counts as scored and sends the
                                // user to the market page.
                                SConfigsBase.setAlreadyScored(true);
                                SHttpLink.visitMarketDetail(activity);
                            }
                        }
                    });
                    String name = SAppInfo.getName(activity);
                    // Every X in the string is replaced by the app name.
                    String hello = activity.getString(R.string.slib_like_app).replace("X", name);
                    String hint = activity.getString(R.string.slib_score_app_please);
                    swin.open(SPromptWindow.TYPE_VERTICAL, hello, hint);
                }
            }
        }

        return checked;
    }
}
