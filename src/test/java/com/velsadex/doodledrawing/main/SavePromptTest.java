/*
 * Robolectric tests of the save prompt shown before leaving the drawing for the gallery, the
 * camera or a background tool. The prompt appears only when the canvas is modified. Its first
 * answer saves the page as a PNG on the saver's own thread and clears the modified flag. The
 * second answer skips saving and keeps the flag, and with either answer the chosen action goes on.
 * Native graphics mode lets frames and the saved bitmap be drawn for real.
 */
package com.velsadex.doodledrawing.main;

import android.content.Intent;
import android.os.Environment;
import android.os.HandlerThread;
import android.view.View;

import com.velsadex.doodledrawing.R;
import com.velsadex.doodledrawing.Screens;
import com.velsadex.doodledrawing.main.controllers.Controller;
import com.velsadex.slib.activity.gallery.SGalleryActivity;
import com.velsadex.slib.activity.photo.SPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The save prompt (Controller.confirmSaveThen) before gallery, camera and the background tools. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class SavePromptTest {
    /**
     * Ids of the prompt's first two answer buttons: saving and skipping.
     */
    private static final int SAVE = com.velsadex.slib.R.id.slib_pmt_stb_answer1;
    private static final int NO_NEED = com.velsadex.slib.R.id.slib_pmt_stb_answer2;

    /** A horizontal stroke, then a frame drawn as the screen would. */
    private static void stroke(DoodleCanvasView c, float x, float y) {
        Screens.drag(c, x, y, x + 100, y, 5, 10);
        Screens.drawFrame(c);
    }

    private static String started(MainActivity a) {
        // Takes the next recorded started activity, so each intent is checked only once.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /**
     * Reaches the saver's private HandlerThread by reflection through MainActivity.controller and
     * Controller.saver. It idles that thread's looper so the queued save runs, then idles the main
     * looper for the result.
     */
    private static void idleSaveThread(MainActivity a) throws Exception {
        Field f = MainActivity.class.getDeclaredField("controller");
        f.setAccessible(true);
        Field s = Controller.class.getDeclaredField("saver");
        s.setAccessible(true);
        Object saver = s.get(f.get(a));
        Field t = saver.getClass().getDeclaredField("saveThread");
        t.setAccessible(true);
        shadowOf(((HandlerThread) t.get(saver)).getLooper()).idle();
        Screens.idle(1000);
    }

    @Test
    public void galleryAndCameraAskOnlyWhenModified() throws Exception {
        MainActivity a = Screens.startMain();
        DoodleCanvasView canvas = a.findViewById(R.id.dcv_canvas);
        Screens.click(a, R.id.sib_gallery);
        // An unmodified page opens the gallery at once, with no prompt.
        assertNull(a.findViewById(SAVE));
        assertEquals(SGalleryActivity.class.getName(), started(a));

        stroke(canvas, 40, 60);
        Screens.click(a, R.id.sib_gallery);
        // After a stroke, the click only shows the prompt; nothing starts until the prompt is
        // answered.
        assertNull(started(a));
        Screens.click(a, NO_NEED);
        assertNull(a.findViewById(SAVE));
        assertEquals(SGalleryActivity.class.getName(), started(a));
        assertTrue(canvas.isModified());

        Screens.click(a, R.id.sib_camera);
        assertNull(started(a));
        Screens.click(a, SAVE);
        idleSaveThread(a);
        assertEquals(a.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        // Exactly one PNG lands in Pictures under external storage.
        String[] png = new File(Environment.getExternalStorageDirectory(), "Pictures").list((d, n) -> n.endsWith(".png"));
        assertEquals(1, png.length);
        assertEquals(SPhotoActivity.class.getName(), started(a));
        assertFalse(canvas.isModified());

        // After saving, the flag is clear, so the camera starts without asking.
        Screens.click(a, R.id.sib_camera);
        assertNull(a.findViewById(SAVE));
        assertEquals(SPhotoActivity.class.getName(), started(a));
    }

    @Test
    public void backgroundToolsAskWhenModified() throws Exception {
        MainActivity a = Screens.startMain();
        DoodleCanvasView canvas = a.findViewById(R.id.dcv_canvas);
        stroke(canvas, 40, 60);
        // The front menu button moves to the back zone, where the background tool buttons are.
        Screens.click(a, R.id.sib_front_menu);

        Screens.click(a, R.id.sib_color_bg);
        assertTrue(a.findViewById(SAVE) != null);
        Screens.click(a, NO_NEED);
        assertTrue(canvas.isModified());
        // The palette tool took over: its colour bar shows and the sub panel replaced the back one.
        assertEquals(View.VISIBLE, a.findViewById(R.id.scb_bg_color_bar).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.sbb_back_panel).getVisibility());
        Screens.click(a, R.id.sib_cancel);
        // Cancel ends the palette tool, and the idle lets the panels settle before the next tool
        // starts.
        Screens.idle(1000);

        Screens.click(a, R.id.sib_clipping);
        Screens.click(a, SAVE);
        idleSaveThread(a);
        assertFalse(canvas.isModified());
        // After saving, the clipping tool runs and the canvas view is gone.
        assertEquals(View.GONE, canvas.getVisibility());
    }
}
