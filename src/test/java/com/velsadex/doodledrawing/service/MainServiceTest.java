/*
 * A Robolectric test of MainService. Creating the service registers one receiver for the time-tick
 * broadcast. Each tick plays the windbell through the SoundPool held by SNotifySounds, but only
 * while notifications are on. Destroying the service unregisters the receiver and releases the
 * pool. Because the pool lives in a static field, setUp resets settings and releases any pool
 * already present.
 */
package com.velsadex.doodledrawing.service;

import android.app.Application;
import android.content.Intent;
import android.media.SoundPool;

import com.velsadex.doodledrawing.R;
import com.velsadex.doodledrawing.Screens;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.media.SNotifySounds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    @Before
    public void setUp() throws Exception {
        Screens.resetSettings();
        // The pool is released only when one exists.
        if (pool() != null) SNotifySounds.release();
    }

    private static SoundPool pool() {
        return ReflectionHelpers.getStaticField(SNotifySounds.class, "sSoundPool");
    }

    /**
     * Counts only registered receivers whose filter has ACTION_TIME_TICK.
     */
    private static int tickReceivers(Application app) {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(Intent.ACTION_TIME_TICK)) n++;
        }
        return n;
    }

    private static void tick(Application app) {
        // The broadcast is sent from the app, then the looper is idled so the receiver runs.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Screens.idle(100);
    }

    @Test
    public void timeTickRingsWindBellWhileNotificationsAreOnUntilServiceStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        assertEquals(1, tickReceivers(app));
        ShadowSoundPool sounds = shadowOf(pool());

        tick(app);
        // Notifications are off after the reset, so the first tick plays nothing.
        assertEquals(0, sounds.getResourcePlaybacks(R.raw.windbell).size());
        SConfigsBase.setNotificationOn(true);
        tick(app);
        tick(app);
        // Two ticks after notifications are turned on give two playbacks.
        assertEquals(2, sounds.getResourcePlaybacks(R.raw.windbell).size());

        service.destroy();
        assertEquals(0, tickReceivers(app));
        assertNull(pool());
        // A tick after destroy, with the receiver gone and the pool null, must not throw.
        tick(app);
    }
}
