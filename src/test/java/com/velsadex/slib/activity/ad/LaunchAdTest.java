/*
 * Drives the launch ad screen that SAccountActivity starts when it is opened from outside the app.
 * Each test builds the account screen and takes its next started intent. When that intent names
 * SAdActivity, the test builds that screen and advances the looper with Screens.idle to follow the
 * countdown. setUp zeroes the second SAdStrategy value and tearDown puts 180, 20 back. The tests
 * cover the logo bar, the countdown and its close button, and the back key that is swallowed. They
 * also cover the starts that get no ad: VIP accounts, starts from the app itself, resumes, and new
 * starts within the interval.
 */
package com.velsadex.slib.activity.ad;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.doodledrawing.Screens;
import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.account.SAccountActivity;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAccInfo;
import com.velsadex.slib.strategy.SAdStrategy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchAdTest {
    private static final int LOGO = com.velsadex.doodledrawing.R.drawable.img_logo;
    private static final int TEXT_LOGO = com.velsadex.doodledrawing.R.drawable.txt_logo_en;

    @Before
    public void setUp() throws Exception {
        Screens.resetSettings();
        SAdStrategy.setup(180, 0);  // no lucky pass: the strategy decides by its rules alone
    }

    @After
    public void tearDown() {
        // Puts back the values used elsewhere so the zero set in setUp does not carry into later
        // tests.
        SAdStrategy.setup(180, 20);
    }

    /**
     * Reads the countdown button's current label, such as "10s".
     */
    private static String countdown(SAdActivity ad) {
        return ((TextView) ad.findViewById(R.id.slib_aad_stb_countdown)).getText().toString();
    }

    @Test
    public void screenOpenedFromOutsideShowsLaunchAdThatCountsDownAndCloses() {
        SConfigsBase.setAdLogoResId(LOGO);
        SConfigsBase.setAdTextLogoResId(TEXT_LOGO);
        SConfigsBase.setAdSloganResId(com.velsadex.doodledrawing.R.string.ad_slogan);
        // An intent with no start-from extra counts as an outside start, so setting up the account
        // screen makes it launch the ad screen.
        ActivityController<SAccountActivity> ctl = Robolectric.buildActivity(SAccountActivity.class, new Intent()).setup();
        Intent intent = shadowOf(ctl.get()).getNextStartedActivity();
        assertEquals(SAdActivity.class.getName(), intent.getComponent().getClassName());

        SAdActivity ad = Robolectric.buildActivity(SAdActivity.class, intent).setup().get();
        // Half a second lets the ad screen fill in its logos and slogan while the countdown still
        // shows its first value.
        Screens.idle(500);
        ImageView logo = ad.findViewById(R.id.slib_aad_iv_logo);
        assertEquals(LOGO, shadowOf(logo.getDrawable()).getCreatedFromResId());
        ImageView textLogo = ad.findViewById(R.id.slib_aad_iv_text_logo);
        assertEquals(TEXT_LOGO, shadowOf(textLogo.getDrawable()).getCreatedFromResId());
        assertEquals("Doodle on your photos, then share them.",
                ((TextView) ad.findViewById(R.id.slib_aad_tv_slogan)).getText().toString());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.slib_aad_lay_bottom).getVisibility());
        assertEquals("10s", countdown(ad));

        // One more second moves the label from 10s to 9s, so it drops by one per elapsed second.
        Screens.idle(1000);
        assertEquals("9s", countdown(ad));
        // the manifest's unit ids give a loader; the stand-in has no fill, the container stays empty
        assertNotNull(ReflectionHelpers.getField(ad, "mLoader"));
        assertEquals(0, ((ViewGroup) ad.findViewById(R.id.slib_aad_lay_ad_container)).getChildCount());
        // Neither the start button nor the back key ends the ad: onKeyDown consumes back and the
        // screen stays open.
        ad.findViewById(R.id.slib_aad_stb_start).performClick();
        assertTrue(ad.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(ad.isFinishing());

        // Eight more seconds bring the label to 1s at 9.5 s elapsed. The final second finishes the
        // screen at about 10.5 s.
        Screens.idle(8000);
        assertEquals("1s", countdown(ad));
        assertFalse(ad.isFinishing());
        Screens.idle(1000);
        assertTrue(ad.isFinishing());

        // coming back to the screen counts as inside (it started the ad); a new outside start
        // within the interval after the last ad gets none either
        ctl.pause().resume();
        assertNull(shadowOf(ctl.get()).getNextStartedActivity());
        // A fresh outside start right after the ad finished is still within the interval since the
        // last ad, so nothing is started.
        SAccountActivity again = Robolectric.buildActivity(SAccountActivity.class, new Intent()).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void countdownButtonClosesOnceDisableTimeIsOverAndBottomHidesWithoutLogo() {
        // no ad logo or slogan configured
        SAccountActivity acc = Robolectric.buildActivity(SAccountActivity.class, new Intent()).setup().get();
        Intent intent = shadowOf(acc).getNextStartedActivity();
        // With no logo or slogan configured, the bottom bar is GONE.
        SAdActivity ad = Robolectric.buildActivity(SAdActivity.class, intent).setup().get();
        Screens.idle(500);
        assertEquals(View.GONE, ad.findViewById(R.id.slib_aad_lay_bottom).getVisibility());
        // A click before the disable time is over is ignored.
        ad.findViewById(R.id.slib_aad_stb_countdown).performClick();
        assertFalse(ad.isFinishing());
        Screens.idle(2000);
        // After two more seconds the same click closes the screen.
        ad.findViewById(R.id.slib_aad_stb_countdown).performClick();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void vipAndInsideStartsSkipTheLaunchAd() {
        SUserAccInfo vip = new SUserAccInfo();
        vip.accType = SUserAccInfo.ACCOUNT_TYPE.MEMBER;  // test account only
        SConfigsBase.setUserAccInfo(vip);
        // A MEMBER account counts as VIP, so the account screen starts nothing.
        SAccountActivity acc = Robolectric.buildActivity(SAccountActivity.class, new Intent()).setup().get();
        assertNull(shadowOf(acc).getNextStartedActivity());
        // Resets to a plain account so the next two starts are decided by their origin alone.
        SConfigsBase.setUserAccInfo(new SUserAccInfo());

        // A start-from value equal to the app's own package counts as inside and gets no ad. Any
        // other package, as shown next, gets one.
        Intent inside = new Intent().putExtra(SActivityBase.EXTRA_START_ACTIVITY_FROM, "com.velsadex.doodledrawing");
        acc = Robolectric.buildActivity(SAccountActivity.class, inside).setup().get();
        assertNull(shadowOf(acc).getNextStartedActivity());
        Intent other = new Intent().putExtra(SActivityBase.EXTRA_START_ACTIVITY_FROM, "com.example.other");
        acc = Robolectric.buildActivity(SAccountActivity.class, other).setup().get();
        assertEquals(SAdActivity.class.getName(), shadowOf(acc).getNextStartedActivity().getComponent().getClassName());
    }
}
