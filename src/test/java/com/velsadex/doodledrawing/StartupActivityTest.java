/*
 * Checks the splash screen's timeline on the looper's virtual clock, after a settings reset. The
 * version text and the logo are there as soon as setup returns. MainService starts between 400 and
 * 600 ms, and MainActivity starts and the splash finishes between 600 and 1100 ms.
 */
package com.velsadex.doodledrawing;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.doodledrawing.main.MainActivity;
import com.velsadex.doodledrawing.service.MainService;
import com.velsadex.slib.info.SAppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {
    @Before
    public void setUp() throws Exception {
        Screens.resetSettings();
    }

    @Test
    public void splashShowsVersionAndLogoStartsServiceThenMain() {
        StartupActivity splash = Robolectric.buildActivity(StartupActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);

        assertEquals(SAppInfo.getVer(splash), ((TextView) splash.findViewById(R.id.tv_ver)).getText().toString());
        Drawable logo = ((ImageView) splash.findViewById(R.id.iv_startup_txt_logo)).getDrawable();
        assertNotNull(logo);

        // idle moves the clock forward from the current time, so the two calls bracket the service
        // start: none by 400 ms, started by 600 ms.
        Screens.idle(400);
        assertNull(shadow.getNextStartedService());
        Screens.idle(200);
        Intent service = shadow.getNextStartedService();
        assertEquals(MainService.class.getName(), service.getComponent().getClassName());

        // No activity has started at 600 ms; another 500 ms brings the MainActivity intent, and by
        // then the splash has called finish.
        assertNull(shadow.getNextStartedActivity());
        Screens.idle(500);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
