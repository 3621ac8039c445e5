/*
 * Robolectric tests of the main screen's start-up. They cover the permission request, the guide
 * overlay that appears once permissions are granted and the screen resumes, and the guide's steps
 * that end by opening the gallery. They also cover a denied permission, and how the front and back
 * panels and both colour bars are restored from Configs. Every test begins from reset settings,
 * and start() also grants permissions before building the activity. The guide is looked for only
 * among the decor view's direct children.
 */
package com.velsadex.doodledrawing.main;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velsadex.doodledrawing.Configs;
import com.velsadex.doodledrawing.R;
import com.velsadex.doodledrawing.Screens;
import com.velsadex.slib.activity.gallery.SGalleryActivity;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SColorBar;
import com.velsadex.slib.widget.SGuideView;
import com.velsadex.slib.widget.SImageOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
    @Before
    public void setUp() throws Exception {
        // Settings are static storage shared by all tests, so each test starts from the reset
        // state.
        Screens.resetSettings();
    }

    /**
     * Returns the first SGuideView among the decor view's direct children, or null when none is
     * shown.
     */
    private static SGuideView guide(MainActivity a) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof SGuideView) return (SGuideView) decor.getChildAt(i);
        return null;
    }

    /** DOWN, then UP 20 ms later at the same point. */
    private static void tap(View v, float x, float y) {
        Screens.drag(v, x, y, x, y, 0, 20);
        Screens.idle(1000);
    }

    @Test
    public void firstStartAsksPermissionsThenGuidesToGallery() {
        // setup() takes the activity through create, start and resume to a visible state.
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = ctl.get();
        Screens.idle(500);
        ShadowActivity shadow = shadowOf(main);
        ShadowActivity.PermissionsRequest req = shadow.getLastRequestedPermission();
        assertNotNull(req);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE), Arrays.asList(req.requestedPermissions));
        // No guide is shown while the permission request is still unanswered.
        assertNull(guide(main));

        Screens.grantPermissions();
        // A fresh int array is all zeros, which is PERMISSION_GRANTED for every entry.
        int[] granted = new int[req.requestedPermissions.length];
        main.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, granted);
        // The guide appears only after a pause and resume that follow the grant.
        ctl.pause().resume();
        Screens.idle(500);
        SGuideView g = guide(main);
        assertNotNull(g);
        assertNotNull(((ImageView) g.findViewById(R.id.iv_guide_note)).getDrawable());
        // A tap at the top-left corner does not advance the guide: the same view stays and the
        // step is still 0.
        tap(g, 10, 10);
        assertSame(g, guide(main));
        assertEquals(0, SConfigsBase.getGuideStepId());

        float d = SScreen.dpToPx(1);
        // Tap targets are measured in dp from the guide's bottom-right corner and converted with
        // d, the pixel size of 1 dp.
        tap(g, g.getWidth() - 31 * d, g.getHeight() - 78 * d);
        assertEquals(1, SConfigsBase.getGuideStepId());
        // Step 1 switches to the back zone, so isInPgCtrlZone is false and the back panel shows.
        assertFalse(Configs.isInPgCtrlZone());
        g = guide(main);
        assertNotNull(g);
        assertNotNull(((ImageView) g.findViewById(R.id.iv_guide_note_b)).getDrawable());
        assertEquals(View.VISIBLE, main.findViewById(R.id.sbb_back_panel).getVisibility());
        tap(g, g.getWidth() - 31 * d, g.getHeight() - 305 * d);
        assertEquals(2, SConfigsBase.getGuideStepId());
        assertNull(guide(main));
        // The last step removes the guide and launches the gallery for a result.
        assertEquals(SGalleryActivity.class.getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void deniedPermissionIsNamedAndTheScreenClosesOnTheNextResume() {
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = ctl.get();
        ShadowActivity.PermissionsRequest req = shadowOf(main).getLastRequestedPermission();
        int[] results = new int[req.requestedPermissions.length];
        // Only the second entry, READ_EXTERNAL_STORAGE, is denied; the other entries stay 0, which
        // is granted.
        results[1] = PackageManager.PERMISSION_DENIED;
        main.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        assertEquals("Permission needed: READ_EXTERNAL_STORAGE", ShadowToast.getTextOfLatestToast());
        // The screen stays open after the result and finishes only on the next resume, without
        // showing a guide.
        assertFalse(main.isFinishing());
        ctl.pause().resume();
        assertTrue(main.isFinishing());
        assertNull(guide(main));
    }

    private static MainActivity start() {
        Screens.grantPermissions();
        // The guide step is set to -1 before the activity is built, instead of the reset value the
        // first-start test begins from.
        SConfigsBase.setGuideStepId(-1);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.idle(500);
        return a;
    }

    @Test
    public void panelsAndColourBarsRestoreTheLastZone() {
        // Seven playground colours and eight background colours, all distinct, so each bar's array
        // can be compared exactly.
        int[] pg = {1, 2, 3, 4, 5, 6, 7};
        int[] bg = {11, 12, 13, 14, 15, 16, 17, 18};
        Configs.setPgColorBarColors(pg);
        Configs.setBgColorBarColors(bg);
        Configs.setInPgCtrlZone(false);
        MainActivity main = start();
        assertArrayEquals(pg, ((SColorBar) main.findViewById(R.id.scb_pg_color_bar)).getColors());
        assertArrayEquals(bg, ((SColorBar) main.findViewById(R.id.scb_bg_color_bar)).getColors());
        View front = main.findViewById(R.id.sbb_front_panel), back = main.findViewById(R.id.sbb_back_panel);
        assertEquals(View.INVISIBLE, front.getVisibility());
        assertEquals(View.VISIBLE, back.getVisibility());
        // In the back zone the undo button is hidden along with the front panel.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.sib_undo).getVisibility());

        Screens.click(main, R.id.sib_back_menu);
        assertTrue(Configs.isInPgCtrlZone());
        assertEquals(View.VISIBLE, front.getVisibility());
        assertEquals(View.INVISIBLE, back.getVisibility());
        // Coming back to the front zone reopens the brush tool, which is index 3.
        assertEquals(3, Configs.getPgCtrlZoneIndex());
        assertFalse(((SImageOption) main.findViewById(R.id.sio_brush)).isOnSideA());

        // A second activity built on the same Configs restores the front zone stored by the click
        // above.
        main = start();
        front = main.findViewById(R.id.sbb_front_panel);
        back = main.findViewById(R.id.sbb_back_panel);
        assertEquals(View.VISIBLE, front.getVisibility());
        assertEquals(View.INVISIBLE, back.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.sib_undo).getVisibility());

        Screens.click(main, R.id.sib_front_menu);
        assertFalse(Configs.isInPgCtrlZone());
        assertEquals(View.INVISIBLE, front.getVisibility());
        assertEquals(View.VISIBLE, back.getVisibility());
    }

    @Test
    public void playgroundToolPickedWhileTheFrontPanelOpensStartsIt() {
        Configs.setInPgCtrlZone(false);
        MainActivity main = start();
        View front = main.findViewById(R.id.sbb_front_panel);
        // Frames paused: the option is tapped while the front panel still unfolds, before any tool runs.
        ShadowChoreographer.setPaused(true);
        main.findViewById(R.id.sib_back_menu).performClick();
        // Waits up to 1000 ms, in 10 ms steps, for the front panel to turn visible while frames
        // stay paused.
        for (int t = 0; t < 1000 && front.getVisibility() != View.VISIBLE; t += 10) Screens.idle(10);
        main.findViewById(R.id.sio_text).performClick();
        Screens.idle(1000);
        // The text option tapped while the panel unfolds still becomes the active tool, index 5.
        assertEquals(5, Configs.getPgCtrlZoneIndex());
        assertFalse(((SImageOption) main.findViewById(R.id.sio_text)).isOnSideA());
    }
}
