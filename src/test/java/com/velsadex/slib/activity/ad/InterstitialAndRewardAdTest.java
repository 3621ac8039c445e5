/*
 * Exercises the interstitial countdown strategy and a reward video that gets no ad. The first test
 * walks the tick counter through a round. It then checks that a recently shown ad holds the
 * counter, that a VIP-typed account clears it, and that an interstitial that never loads never
 * records a show time. The second test shows a reward video and expects its waiting window to join
 * the decor view and leave again, with a single false result.
 */
package com.velsadex.slib.activity.ad;

import android.view.ViewGroup;

import com.velsadex.doodledrawing.Screens;
import com.velsadex.slib.activity.account.SAccountActivity;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAccInfo;
import com.velsadex.slib.strategy.SInterstitialAdStrategy;
import com.velsadex.slib.utils.SDateTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAndRewardAdTest {
    @Before
    public void setUp() throws Exception {
        Screens.resetSettings();
        // Both flags are static and outlive a test, so clearing them keeps one test's video state
        // from changing how the next one shows.
        ReflectionHelpers.setStaticField(SRewardVideoAd.class, "sWaitForShow", false);
        ReflectionHelpers.setStaticField(SRewardVideoAd.class, "sVideoPlaying", false);
    }

    @Test
    public void interstitialComesEveryFifthTickPastTheIntervalNeverForVipAndNeverShowsUnloaded() {
        StringBuilder counts = new StringBuilder();
        // Starting at -1 the first tick gives 4. Each tick then counts down to 0, and the tick
        // after 0 starts over at 4, which yields "432104".
        int cnt = -1;
        for (int i = 0; i < 6; i++) {
            cnt = SInterstitialAdStrategy.tick(cnt);
            counts.append(cnt);
        }
        assertEquals("432104", counts.toString());
        SConfigsBase.setLastShowAdTime(SDateTime.getEpochTime());
        assertEquals(1, SInterstitialAdStrategy.tick(1));  // an ad just shown: the round waits
        SUserAccInfo vip = new SUserAccInfo();
        vip.accType = SUserAccInfo.ACCOUNT_TYPE.TRIAL;  // test account only
        SConfigsBase.setUserAccInfo(vip);
        assertEquals(-1, SInterstitialAdStrategy.tick(1));
        SConfigsBase.setUserAccInfo(new SUserAccInfo());

        // Putting the last show time back to zero moves the round past its interval again, so the
        // interstitial below could show if it loaded.
        SConfigsBase.setLastShowAdTime(0);
        SInterstitialAd ad = new SInterstitialAd(Screens.startAccount());
        Screens.idle(100);
        for (int i = 0; i < 5; i++) assertFalse(ad.check());  // the stand-in never fills
        // An ad that never loads is never shown, so the last show time stays at the zero set
        // above.
        assertEquals(0, SConfigsBase.getLastShowAdTime());
    }

    @Test
    public void rewardVideoWithNoFillEndsUnrewardedAndClosesItsWaitingWindow() {
        SAccountActivity acc = Screens.startAccount();
        ViewGroup decor = (ViewGroup) acc.getWindow().getDecorView();
        int views = decor.getChildCount();
        SRewardVideoAd video = new SRewardVideoAd(acc);
        final List<Boolean> results = new ArrayList<>();
        video.setOnRewardResult(results::add);
        video.show();
        // show adds exactly one view, its waiting window, to the decor view before any result
        // arrives.
        assertEquals(views + 1, decor.getChildCount());
        Screens.idle(500);
        assertEquals("[false]", results.toString());
        assertEquals(views, decor.getChildCount());
    }
}
