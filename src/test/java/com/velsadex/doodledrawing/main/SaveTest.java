/*
 * Drives a full save from the main screen under Robolectric with native graphics, then checks four
 * things: the PNG written under Pictures, the toast, the SavedActivity it opens, and the share
 * intent that activity sends. Saving runs on a handler thread inside the main screen's controller.
 * The tests reach that thread by reflection and idle its looper, then the main looper, before
 * reading the started activity. The tests also cover how the file name is built from the
 * background file's name and the local clock, and what a failed save leaves behind.
 */
package com.velsadex.doodledrawing.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.HandlerThread;
import android.widget.ImageView;

import com.velsadex.doodledrawing.Configs;
import com.velsadex.doodledrawing.R;
import com.velsadex.doodledrawing.Screens;
import com.velsadex.doodledrawing.main.controllers.Controller;
import com.velsadex.slib.info.SUserAccInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Save: the picture written under Pictures, its toast, SavedActivity and sharing from there. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class SaveTest {
    /** A horizontal stroke, then a frame drawn as the screen would. */
    private static void stroke(DoodleCanvasView c, float x, float y) {
        // Five move steps carry the finger 100 px to the right, so a stroke from (40, 60) ends at
        // (140, 60); the frame is drawn so the canvas holds rendered pixels.
        Screens.drag(c, x, y, x + 100, y, 5, 10);
        Screens.drawFrame(c);
    }

    /**
     * getDeclaredField only sees fields declared on cls itself, not inherited ones, so callers
     * pass the exact class that declares the field.
     */
    private static Object field(Object o, Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Taps save and lets the save thread and the main looper run. */
    private static Intent save(MainActivity a) throws Exception {
        a.findViewById(R.id.sib_save).performClick();
        return idleSave(a);
    }

    private static Intent idleSave(MainActivity a) throws Exception {
        // Walks MainActivity.controller, then Controller.saver, then the saver's saveThread;
        // idling that thread's looper runs the queued save work before the main looper gets the
        // posted result.
        Object saver = field(field(a, MainActivity.class, "controller"), Controller.class, "saver");
        shadowOf(((HandlerThread) field(saver, saver.getClass(), "saveThread")).getLooper()).idle();
        Screens.idle(1000);
        // Returns null when the save started no activity, which is how the failure test detects
        // that nothing went on to SavedActivity.
        return shadowOf(a).getNextStartedActivity();
    }

    private static Bitmap shared(SavedActivity s) throws Exception {
        s.findViewById(R.id.stb_share).performClick();
        // The share button starts a chooser that wraps an ACTION_SEND intent; the picture is read
        // back through the content resolver from its EXTRA_STREAM URI.
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        try (InputStream in = s.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void saveWritesPictureOpensSavedAndShares() throws Exception {
        MainActivity a = Screens.startMain();
        DoodleCanvasView canvas = a.findViewById(R.id.dcv_canvas);
        stroke(canvas, 40, 60);
        assertTrue(canvas.isModified());

        Intent opened = save(a);
        assertFalse(canvas.isModified());
        assertEquals(SavedActivity.class.getName(), opened.getComponent().getClassName());
        String path = opened.getStringExtra("EXTRA_FILE_PATH");
        File file = new File(path);
        // The file goes directly into the Pictures folder of external storage, and its name is the
        // 4-character prefix plus 14 digits of date and time.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures"), file.getParentFile());
        assertTrue(file.getName().matches("BUN_\\d{14}\\.png"));
        assertEquals("Saved as " + file.getName() + " in folder Pictures", ShadowToast.getTextOfLatestToast());
        Bitmap png = BitmapFactory.decodeFile(path);
        assertEquals(canvas.getWidth(), png.getWidth());
        // Pixel (90, 60) lies on the stroke drawn from (40, 60) to (140, 60), so it has the brush
        // colour; (90, 200) was never touched, so it has the background colour.
        assertEquals(Configs.getPgColor(), png.getPixel(90, 60));
        assertEquals(Configs.getBgColor(), png.getPixel(90, 200));

        // The activity is built from the very intent the save started, so it reads the same file
        // path extra.
        SavedActivity s = Robolectric.buildActivity(SavedActivity.class, opened).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) s.findViewById(R.id.iv_result)).getDrawable()).getBitmap();
        assertTrue(png.sameAs(shown));

        // Not VIP: the shared copy carries the watermark.
        Bitmap marked = shared(s);
        assertFalse(png.sameAs(marked));
        // The watermark changes the shared copy somewhere, but not in the top-left corner at (10,
        // 10).
        assertEquals(png.getPixel(10, 10), marked.getPixel(10, 10));
        // Once the account is a member, the shared bitmap is identical to the saved PNG.
        Configs.getUserAccInfo().accType = SUserAccInfo.ACCOUNT_TYPE.MEMBER;
        assertTrue(png.sameAs(shared(s)));
    }

    @Test
    public void savedNameDropsTimestampAndCounterOfTheBackgroundFile() throws Exception {
        MainActivity a = Screens.startMain();
        stroke((DoodleCanvasView) a.findViewById(R.id.dcv_canvas), 40, 60);
        // Each case pairs a background file path with the name the save must produce: a trailing
        // 14-digit stamp is dropped together with any _N counter, and a name without a stamp is
        // cut to its first 8 characters.
        String[][] cases = {
                {"/x/BUN_20240101093000_2.png", "BUN_\\d{14}\\.png"},
                {"/x/cat_20240101093000.png", "cat_\\d{14}\\.png"},
                {"/x/sunsetbeach.png", "sunsetbe_\\d{14}\\.png"},
        };
        for (String[] c : cases) {
            Configs.setBgImgFile(c[0]);
            String name = new File(save(a).getStringExtra("EXTRA_FILE_PATH")).getName();
            assertTrue(name, name.matches(c[1]));
        }
    }

    @Test
    public void savedNameCarriesTheHourOfTheDay() throws Exception {
        MainActivity a = Screens.startMain();
        stroke((DoodleCanvasView) a.findViewById(R.id.dcv_canvas), 40, 60);
        // A zone where it is now about 20:30; a 12-hour clock would name it 08.
        long day = 24 * 3600000L;
        // Computes the zone offset that makes the local time now 20:30. Example: at 10:00 UTC,
        // (73.8M − 36M + 86.4M) % 86.4M = 37.8M ms, which is +10:30. Adding a day first keeps the
        // dividend positive, because Java's % keeps the dividend's sign.
        int offset = (int) ((20 * 3600000L + 1800000L - System.currentTimeMillis() % day + day) % day);
        TimeZone zone = TimeZone.getDefault();
        // Offsets over 12 hours are folded back by one day. At 02:00 UTC the raw 66.6M ms becomes
        // −19.8M ms (−5:30), which is 20:30 on the previous day.
        TimeZone.setDefault(new SimpleTimeZone(offset > day / 2 ? offset - (int) day : offset, "evening"));
        try {
            String name = new File(save(a).getStringExtra("EXTRA_FILE_PATH")).getName();
            // Characters 12 and 13 of the name are the hour digits that follow the 8 date digits.
            assertEquals(name, "20", name.substring("BUN_yyyyMMdd".length(), "BUN_yyyyMMddHH".length()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void failedSaveShowsItsCodeAndGoesNoFurther() throws Exception {
        MainActivity a = Screens.startMain();
        DoodleCanvasView canvas = a.findViewById(R.id.dcv_canvas);
        stroke(canvas, 40, 60);
        // A plain file where the Pictures folder should be: nothing can be written into it.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Pictures").createNewFile());
        assertNull(save(a));
        assertEquals("Save failed, error -3", ShadowToast.getTextOfLatestToast());

        stroke(canvas, 40, 160);
        // With the canvas still modified, the first answer of the prompt raised by the gallery
        // button leads into the same save path. It fails the same way, and no screen is opened.
        Screens.click(a, R.id.sib_gallery);
        Screens.click(a, com.velsadex.slib.R.id.slib_pmt_stb_answer1);
        assertNull(idleSave(a));
        assertEquals("Save failed, error -3", ShadowToast.getTextOfLatestToast());
        // A failed save leaves the canvas marked modified, unlike the successful save above.
        assertTrue(canvas.isModified());
    }
}
