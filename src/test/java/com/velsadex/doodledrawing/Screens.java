package com.velsadex.doodledrawing;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velsadex.doodledrawing.main.MainActivity;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.account.SAccountActivity;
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

    /** SAccountActivity started from inside the app (so no launch ad), a slib screen to work on. */
    public static SAccountActivity startAccount() {
        return Robolectric.buildActivity(SAccountActivity.class, new Intent()
                .putExtra(SActivityBase.EXTRA_START_ACTIVITY_FROM, "com.velsadex.doodledrawing")).setup().get();
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle(1000);
    }

    /** Dispatches one single-finger touch event at (x, y) to the view, down and event time now. */
    public static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        send(v, t, t, action, x, y);
    }

    /** DOWN at (x0, y0), {@code moves} MOVEs evenly spaced up to (x1, y1), then UP there; all timed now. */
    public static void drag(View v, float x0, float y0, float x1, float y1, int moves) {
        drag(v, x0, y0, x1, y1, moves, 0);
    }

    /** The same drag with its events {@code stepMs} apart: MOVE i at down + i * stepMs, UP one step after the last. */
    public static void drag(View v, float x0, float y0, float x1, float y1, int moves, long stepMs) {
        long t = SystemClock.uptimeMillis();
        send(v, t, t, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= moves; i++)
            send(v, t, t + i * stepMs, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / moves, y0 + (y1 - y0) * i / moves);
        send(v, t, t + (moves + 1) * stepMs, MotionEvent.ACTION_UP, x1, y1);
    }

    /** Draws the view once into a new bitmap of its size, as the screen would, and returns that bitmap. */
    public static Bitmap drawFrame(View v) {
        Bitmap frame = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(frame));
        return frame;
    }

    private static void send(View v, long down, long at, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
