/*
 * Runs slib's system helpers under Robolectric and checks what they leave in the shadowed
 * framework: the posted notifications, the activities a screen starts, the latest toast, the
 * secure accessibility setting, the gesture listener's callbacks and the permission helper's
 * static waiting list. The link and permission tests start from Screens.resetSettings and
 * Screens.startAccount, so each works on a fresh account screen. The gesture test moves the clock
 * with Screens.idle between touch events, so the hold timing depends on that order of calls.
 */
package com.velsadex.slib.android;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;

import com.velsadex.doodledrawing.Screens;
import com.velsadex.doodledrawing.service.MainService;
import com.velsadex.slib.R;
import com.velsadex.slib.activity.account.SAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** slib's helpers around the system: notifications, links and the accessibility setting. */
@RunWith(RobolectricTestRunner.class)
public class SlibAndroidTest {
    @Test
    public void notificationIsPostedWithTitleTextAndLaunchIntent() {
        Application app = RuntimeEnvironment.getApplication();
        // Both icon arguments use the same drawable; the assertions below check only the title,
        // the text, the ongoing flag and the launch target.
        new SNotification(app, R.drawable.slib_img_waiting, R.drawable.slib_img_waiting, true, false)
                .send("Title", "Text", SAccountActivity.class);
        // The shadow of the notification manager records each posted notification, so a size of 1
        // shows that send posted exactly one.
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Masking with FLAG_ONGOING_EVENT isolates that bit, so the result equals the flag only
        // when it is set, whatever other flags are present.
        assertEquals(Notification.FLAG_ONGOING_EVENT, n.flags & Notification.FLAG_ONGOING_EVENT);
        // The shadow of the content PendingIntent keeps the Intent it was built from, and that
        // Intent's component must name the activity class passed to send.
        Intent launch = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SAccountActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void browserLinkOpensAChooserAndStoreLinkWithoutAStoreToasts() throws Exception {
        Screens.resetSettings();
        SAccountActivity acc = Screens.startAccount();
        SHttpLink.openWithBrowser(acc, "example.com");
        // The chooser wraps the real view intent in EXTRA_INTENT and carries the
        // slib_choose_browser string as its title.
        Intent chooser = shadowOf(acc).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(acc.getString(R.string.slib_choose_browser), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://example.com", view.getDataString());

        // With checkActivities on, starting an activity that nothing resolves throws, which is how
        // a device without an app store is simulated; the helper must then show its toast instead.
        shadowOf(acc.getApplication()).checkActivities(true);
        SHttpLink.visitMarketDetail(acc);
        assertEquals(acc.getString(R.string.slib_count_not_open_app_store), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accessibilityServiceIsEnabledOnlyWhenListed() {
        Application app = RuntimeEnvironment.getApplication();
        String key = Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES;
        // While the setting is unset, the service is reported as disabled.
        assertFalse(SAccessibilityService.isEnabled(app, MainService.class));
        // The setting is a colon-separated list of package/class entries; an entry for this
        // package but another class must not count, so a package match alone is not enough.
        Settings.Secure.putString(app.getContentResolver(), key, "com.other/.Reader:" + app.getPackageName() + "/.Other");
        assertFalse(SAccessibilityService.isEnabled(app, MainService.class));
        // Only an entry whose class part is the service's full class name makes isEnabled return
        // true.
        Settings.Secure.putString(app.getContentResolver(), key, "com.other/.Reader:" + app.getPackageName() + "/"
                + MainService.class.getName());
        assertTrue(SAccessibilityService.isEnabled(app, MainService.class));
    }

    @Test
    public void aCancelledTouchStartsNoLaterHoldAndEndsAStartedOne() {
        SGestureDetector detector = new SGestureDetector();
        final List<String> events = new ArrayList<>();
        detector.setOnExtGestureListener(new SGestureDetector.OnExtGestureListener() {
            public void onHoldStart(float x, float y) { events.add("holdStart"); }
            public boolean onHoldMove(float x, float y) { return false; }
            public void onHoldEnd() { events.add("holdEnd"); }
            public void onPinchStart() { }
            public void onPinchEnd() { }
        });
        // The first press is cancelled at once, after idle(0), and the second after 3000 ms; each
        // cancel is then followed by another 3000 ms of idle time.
        for (int i = 0; i < 2; i++) {
            detector.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            Screens.idle(i * 3000);  // the second press lasts long enough to become a hold
            detector.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
            Screens.idle(3000);
        }
        // Exactly one start and one end: the first press's hold must not fire in the idle time
        // after its cancel, and the second press's hold must end when that press is cancelled.
        assertEquals("[holdStart, holdEnd]", events.toString());
    }

    @Test
    public void aScreenFinishedAfterDeniedPermissionsIsNotKept() throws Exception {
        Screens.resetSettings();
        SAccountActivity acc = Screens.startAccount();
        List<String> camera = Collections.singletonList(Manifest.permission.CAMERA);
        assertTrue(SPermissions.check(acc, camera));  // asks
        assertTrue(SPermissions.check(acc, camera));  // still denied: the screen finishes
        assertTrue(acc.isFinishing());
        // The private static list is read by reflection; a finished screen left in it would stay
        // referenced by the helper after it closes.
        List<?> waiting = ReflectionHelpers.getStaticField(SPermissions.class, "sWaitResultActivityList");
        assertFalse(waiting.contains(acc));
    }
}
