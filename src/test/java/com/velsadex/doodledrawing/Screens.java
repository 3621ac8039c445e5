package com.velsadex.doodledrawing;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.velsadex.doodledrawing.main.MainActivity;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAccInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: a clean settings file for every test (the app keeps it in a static field), and
 * MainActivity started the way the app is, with its permissions granted and the guide passed.
 */
public class Screens {
    public static void resetSettings() throws Exception {
        Field sp = SConfigsBase.class.getDeclaredField("sSp");
        sp.setAccessible(true);
        sp.set(null, null);
        Field acc = SConfigsBase.class.getDeclaredField("sUserAccInfo");
        acc.setAccessible(true);
        acc.set(null, new SUserAccInfo());
        Application app = RuntimeEnvironment.getApplication();
        SConfigsBase.load(app, app.getPackageName());
    }

    public static void grantPermissions(String... extra) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA);
    }

    /** MainActivity with permissions granted and no guide pending, its panels laid out. */
    public static MainActivity startMain() throws Exception {
        resetSettings();
        grantPermissions();
        SConfigsBase.setGuideStepId(-1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        return activity;
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle(1000);
    }
}
