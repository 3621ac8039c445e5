/*
 * Robolectric tests of the prompts shown when the main screen resumes. One ActivityController is
 * kept across calls, so every resume() after the first pauses and resumes the same activity.
 * resume() clears both last-shown times first, then reads the prompt title from the decor view.
 * answer() clicks one of the three answer buttons by its number.
 */
package com.velsadex.doodledrawing.main;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velsadex.doodledrawing.R;
import com.velsadex.doodledrawing.Screens;
import com.velsadex.slib.activity.account.SAccountActivity;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAccInfo;
import com.velsadex.slib.strategy.SAccSecurityPromptStrategy;
import com.velsadex.slib.strategy.SAskScoringStrategy;
import com.velsadex.slib.utils.SDateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The prompts SActivityBase.onResume runs on the main screen: account security, then scoring. */
@RunWith(RobolectricTestRunner.class)
public class MainResumePromptsTest {
    private ActivityController<MainActivity> ctl;

    @Before
    public void setUp() throws Exception {
        // setUp also calls defaults(), so the strategies start each test with the same values
        // every test ends with.
        Screens.resetSettings();
        Screens.grantPermissions();
        SConfigsBase.setGuideStepId(-1);
        defaults();
    }

    /** The strategies keep their setup in static fields: back to the defaults for other tests. */
    @After
    public void defaults() {
        SAskScoringStrategy.setup(3, 10, 3);
        SAccSecurityPromptStrategy.setup(33);
    }

    /** Resumes the main screen with the prompt intervals passed; returns the prompt's title or null. */
    private String resume() {
        SConfigsBase.setLastShowAskScoreTime(0);
        SConfigsBase.setLastShowAccSecurityTime(0);
        if (ctl == null) ctl = Robolectric.buildActivity(MainActivity.class).setup();
        else ctl.pause().resume();
        Screens.idle(500);
        TextView title = ctl.get().getWindow().getDecorView().findViewById(com.velsadex.slib.R.id.slib_pmt_tv_title);
        // A missing title view means no prompt is showing.
        return title == null ? null : title.getText().toString();
    }

    private void answer(int n) {
        // Answers are numbered from 1 and follow these button ids in order.
        int[] ids = {com.velsadex.slib.R.id.slib_pmt_stb_answer1, com.velsadex.slib.R.id.slib_pmt_stb_answer2,
                com.velsadex.slib.R.id.slib_pmt_stb_answer3};
        ctl.get().getWindow().getDecorView().findViewById(ids[n - 1]).performClick();
        Screens.idle(500);
    }

    @Test
    public void scoringPromptOnFourthOpenLaterCountsRateStoresAndOpensMarket() {
        for (int i = 1; i <= 3; i++) {
            assertNull(resume());
            // The check count rises by one on each resume, with no prompt for the first three.
            assertEquals(i, SConfigsBase.getScoreCheckCount());
        }
        ctl.pause().resume();
        // A resume that does not clear the last-shown times leaves the count at 3.
        assertEquals(3, SConfigsBase.getScoreCheckCount());

        assertEquals("Do you like Doodle Drawing?", resume());
        answer(1);
        // The first answer only counts a refusal: the prompt closes and nothing is marked as
        // scored.
        assertEquals(1, SConfigsBase.getScoreSayNoCount());
        assertFalse(SConfigsBase.isAlreadyScored());
        assertNull(ctl.get().getWindow().getDecorView().findViewById(com.velsadex.slib.R.id.slib_pmt_tv_title));

        // With the middle setup value raised to 100, the prompt shows again on the next resume.
        SAskScoringStrategy.setup(3, 100, 3);
        assertEquals("Do you like Doodle Drawing?", resume());
        answer(2);
        assertTrue(SConfigsBase.isAlreadyScored());
        Intent market = shadowOf(ctl.get()).getNextStartedActivity();
        // The second answer marks the app as scored and opens its store page; after that no prompt
        // shows.
        assertEquals("market://details?id=com.velsadex.doodledrawing", market.getDataString());
        assertNull(resume());
    }

    @Test
    public void securityPromptForVipComesFirstAndNeverAskStops() {
        // A member account with a user-name login gets the security prompt, and on that resume the
        // score check count does not advance.
        SAskScoringStrategy.setup(0, 100, 3);
        SAccSecurityPromptStrategy.setup(100);
        SUserAccInfo vip = new SUserAccInfo();
        vip.accType = SUserAccInfo.ACCOUNT_TYPE.MEMBER;
        vip.loginType = SUserAccInfo.LOGIN_TYPE.UNAME;
        SConfigsBase.setUserAccInfo(vip);

        assertEquals("Protect your account", resume());
        assertEquals(0, SConfigsBase.getScoreCheckCount());
        // The show time is stamped when the prompt is displayed, within 600 of the current epoch
        // time.
        assertTrue(SDateTime.getEpochTime() - SConfigsBase.getLastShowAccSecurityTime() < 600);
        answer(2);
        Intent account = shadowOf(ctl.get()).getNextStartedActivity();
        // The second answer opens the account info screen.
        assertEquals("com.velsadex.slib.activity.account.SAccountInfoActivity", account.getComponent().getClassName());

        assertEquals("Protect your account", resume());
        answer(3);
        // The third answer stops the security prompt, so the next resume falls through to scoring.
        assertTrue(SConfigsBase.isAccSecurityNeverAsked());
        assertEquals("Do you like Doodle Drawing?", resume());
    }
}
