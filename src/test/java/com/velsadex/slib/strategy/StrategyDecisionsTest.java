/*
 * Checks the decisions of the ad, interstitial, scoring and account-security strategies against
 * the times and counters kept in SConfigsBase. Each strategy's setup writes static fields, so
 * setUp and the @After method both restore the defaults. Times are epoch seconds from SDateTime,
 * and a freshly stamped time is asserted as being within 600 s of now. Prompts are found through
 * the title view in the activity's decor view, which is null when no prompt is showing.
 */
package com.velsadex.slib.strategy;

import android.view.View;

import com.velsadex.doodledrawing.Screens;
import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.account.SLoginActivity;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAccInfo;
import com.velsadex.slib.utils.SDateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StrategyDecisionsTest {
    /**
     * The two accounts differ only in type; TRIAL serves as the VIP case throughout.
     */
    private final SUserAccInfo free = new SUserAccInfo(), vip = new SUserAccInfo();

    @Before
    public void setUp() throws Exception {
        Screens.resetSettings();
        vip.accType = SUserAccInfo.ACCOUNT_TYPE.TRIAL;
        free.accType = SUserAccInfo.ACCOUNT_TYPE.FREE;
        defaults();
    }

    /** The strategies keep their setup in static fields: back to the defaults for other tests. */
    @After
    public void defaults() {
        SAdStrategy.setup(180, 20);
        SAskScoringStrategy.setup(3, 10, 3);
        SAccSecurityPromptStrategy.setup(33);
    }

    private static int now() {
        return SDateTime.getEpochTime();
    }

    private static View prompt(SActivityBase a) {
        return a.getWindow().getDecorView().findViewById(R.id.slib_pmt_tv_title);
    }

    @Test
    public void adPassesVipRecentDenialOrLuckyDrawAndStampsOnlyDenials() {
        SAdStrategy.setup(180, 0);
        // A null account never passes but still stamps the last-ad time; that is why the free user
        // passes right after it, since the denial falls within the 180 s interval.
        assertFalse(SAdStrategy.pass(null));
        assertTrue(now() - SConfigsBase.getLastShowAdTime() < 600);
        assertTrue(SAdStrategy.pass(free));

        SConfigsBase.setLastShowAdTime(0);
        // With the stamp cleared, the VIP account passes without stamping, while the free user,
        // with a draw of 0, is denied and stamped.
        assertTrue(SAdStrategy.pass(vip));
        assertEquals(0, SConfigsBase.getLastShowAdTime());
        assertFalse(SAdStrategy.pass(free));
        assertTrue(SConfigsBase.getLastShowAdTime() > 0);

        SConfigsBase.setLastShowAdTime(0);
        // The second setup call is the one in force, so 101 applies; the free user then passes on
        // the draw alone, and a pass won by the draw stamps nothing.
        SAdStrategy.setup(180, 100);
        SAdStrategy.setup(180, 101);
        assertTrue(SAdStrategy.pass(free));
        assertEquals(0, SConfigsBase.getLastShowAdTime());
    }

    @Test
    public void interstitialShowsEveryFifthTickButNotWithinIntervalOfLastAd() {
        SConfigsBase.setUserAccInfo(free);
        // Starting from -1, tick counts down 4, 3, 2, 1, 0, and ticking 0 wraps back to 4, giving
        // a cycle of five ticks.
        int cnt = -1;
        for (int expect = 4; expect >= 0; expect--) {
            cnt = SInterstitialAdStrategy.tick(cnt);
            assertEquals(expect, cnt);
        }
        assertEquals(4, SInterstitialAdStrategy.tick(cnt));

        // Right after an ad, tick(1) stays at 1 instead of reaching 0, however often it is called;
        // at 181 s, past the default 180 s interval, it reaches 0.
        SConfigsBase.setLastShowAdTime(now());
        assertEquals(1, SInterstitialAdStrategy.tick(1));
        assertEquals(1, SInterstitialAdStrategy.tick(1));
        SConfigsBase.setLastShowAdTime(now() - 181);
        assertEquals(0, SInterstitialAdStrategy.tick(1));

        // For the VIP account, tick returns -1.
        SConfigsBase.setUserAccInfo(vip);
        assertEquals(-1, SInterstitialAdStrategy.tick(1));
    }

    @Test
    public void scoringSkipsScoredRefusedRecentAndUnluckyChecks() {
        SActivityBase a = Robolectric.buildActivity(SLoginActivity.class).create().get();
        SConfigsBase.setScoreCheckCount(4);
        SConfigsBase.setScoreSayNoCount(3);
        // With three refusals recorded, check returns false and leaves the prompt time at 0.
        assertFalse(SAskScoringStrategy.check(a));
        assertEquals(0, SConfigsBase.getLastShowAskScoreTime());

        SConfigsBase.setScoreSayNoCount(2);
        // Two refusals are allowed, but a prompt shown 30 s ago is too recent.
        SConfigsBase.setLastShowAskScoreTime(now() - 30);
        assertFalse(SAskScoringStrategy.check(a));

        // With a draw of 0 and a prompt 61 s ago, check fails yet stamps the time, leaves the
        // check count at 4 and shows nothing.
        SAskScoringStrategy.setup(3, 0, 3);
        SConfigsBase.setLastShowAskScoreTime(now() - 61);
        assertFalse(SAskScoringStrategy.check(a));
        assertTrue(now() - SConfigsBase.getLastShowAskScoreTime() < 600);
        assertEquals(4, SConfigsBase.getScoreCheckCount());
        assertNull(prompt(a));

        SAskScoringStrategy.setup(3, 100, 3);
        SConfigsBase.setLastShowAskScoreTime(0);
        assertTrue(SAskScoringStrategy.check(a));
        a.getWindow().getDecorView().findViewById(R.id.slib_pmt_stb_answer3).performClick();
        assertTrue(SConfigsBase.isAlreadyScored());
        assertEquals(2, SConfigsBase.getScoreSayNoCount());
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("market://details?id="));
        SConfigsBase.setLastShowAskScoreTime(0);
        // Once the app is scored, check fails even with the prompt time cleared.
        assertFalse(SAskScoringStrategy.check(a));
    }

    @Test
    public void securityPromptOnlyForVipNotOptedOutAfterIntervalOnLuckyDraw() {
        SActivityBase a = Robolectric.buildActivity(SLoginActivity.class).create().get();
        SAccSecurityPromptStrategy.setup(100);
        SAccSecurityPromptStrategy.setup(-1);
        // The free account is refused here while -1, the later setup value, is in force.
        assertFalse(SAccSecurityPromptStrategy.check(a, free));
        // For the VIP account, a last prompt 100 s ago is too recent; at 181 s, a draw of 0 still
        // shows nothing.
        SConfigsBase.setLastShowAccSecurityTime(now() - 100);
        assertFalse(SAccSecurityPromptStrategy.check(a, vip));
        SConfigsBase.setLastShowAccSecurityTime(now() - 181);
        SAccSecurityPromptStrategy.setup(0);
        assertFalse(SAccSecurityPromptStrategy.check(a, vip));
        assertNull(prompt(a));

        SAccSecurityPromptStrategy.setup(100);
        assertTrue(SAccSecurityPromptStrategy.check(a, vip));
        assertTrue(now() - SConfigsBase.getLastShowAccSecurityTime() < 600);
        // Answer button 1 closes the prompt without starting any screen and leaves the never-asked
        // flag false.
        a.getWindow().getDecorView().findViewById(R.id.slib_pmt_stb_answer1).performClick();
        assertNull(prompt(a));
        assertFalse(SConfigsBase.isAccSecurityNeverAsked());
        assertNull(shadowOf(a).getNextStartedActivity());

        SConfigsBase.setLastShowAccSecurityTime(0);
        // Setting the never-asked flag blocks the prompt even though the last prompt time is
        // cleared.
        SConfigsBase.setAccSecurityNeverAsked(true);
        assertFalse(SAccSecurityPromptStrategy.check(a, vip));
    }
}
