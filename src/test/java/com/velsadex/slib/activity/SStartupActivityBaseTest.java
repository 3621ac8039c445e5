/*
 * A Robolectric test that a startup screen recreated while its delay is pending, as on rotation,
 * opens MainActivity exactly once. After 300 ms the screen is recreated. After another 1.5 s the
 * first started intent must name MainActivity, and no second one may follow.
 */
package com.velsadex.slib.activity;

import android.content.Intent;

import com.velsadex.doodledrawing.Screens;
import com.velsadex.doodledrawing.StartupActivity;
import com.velsadex.doodledrawing.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SStartupActivityBaseTest {
    @Test
    public void aSplashRecreatedOnRotationOpensTheNextScreenOnce() throws Exception {
        Screens.resetSettings();
        ActivityController<StartupActivity> splash = Robolectric.buildActivity(StartupActivity.class).setup();
        Screens.idle(300);
        splash.recreate();
        Screens.idle(1500);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent next = app.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(app.getNextStartedActivity());
    }
}
