/*
 * Starts the main screen with a generated PNG as the background and drives the SClipFrame from the
 * clipping button. The tests cycle the five ratio options, cancel, then reopen with a quarter turn
 * and OK. One picture has coloured quadrants, so the clipped and rotated result can be read at
 * quarter points. Another has each column's index encoded in its red and green channels, so a drag
 * on the frame can be measured in bitmap pixels.
 */
package com.velsadex.doodledrawing.main.controllers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.velsadex.doodledrawing.Configs;
import com.velsadex.doodledrawing.R;
import com.velsadex.doodledrawing.Screens;
import com.velsadex.doodledrawing.main.DoodleCanvasView;
import com.velsadex.doodledrawing.main.MainActivity;
import com.velsadex.slib.widget.SClipFrame;
import com.velsadex.slib.widget.SImageOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 13: the clip frame's ratios, rotation, cancel and OK on a picture background. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClippingToolTest {
    /**
     * Each option lines up with the height-to-width ratio in RATIOS at the same index; for
     * example, the 2:3 option gives a clip 3/2 as high as it is wide.
     */
    private static final int[] OPTIONS = {R.id.sio_clipping_radio11, R.id.sio_clipping_radio23,
            R.id.sio_clipping_radio35, R.id.sio_clipping_radio57, R.id.sio_clipping_radio916};
    private static final float[] RATIOS = {1f, 3f / 2, 5f / 3, 7f / 5, 16f / 9};

    /** A 200 x 300 picture in four quadrants: red, green over blue, yellow. */
    private static String quadrantPicture() throws Exception {
        Bitmap bmp = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        Paint p = new Paint();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        // i % 2 picks the column and i / 2 the row: red at (0,0)-(100,150), green at
        // (100,0)-(200,150), blue at (0,150)-(100,300) and yellow at (100,150)-(200,300).
        for (int i = 0; i < 4; i++) {
            p.setColor(colors[i]);
            c.drawRect(i % 2 * 100, i / 2 * 150, i % 2 * 100 + 100, i / 2 * 150 + 150, p);
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "quadrants.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static int at(Bitmap bmp, float fx, float fy) {
        // fx and fy are fractions of the width and height, so 0.25 and 0.75 fall in the middle of
        // each quadrant of a 2 x 2 layout.
        return bmp.getPixel((int) (bmp.getWidth() * fx), (int) (bmp.getHeight() * fy));
    }

    /** Column of the background that the clip's left edge shows: the strip's red and green say it. */
    private static int clipColumn(SClipFrame frame) {
        int c = frame.getBitmap().getPixel(0, 0);
        // Inverts the strip's encoding: column 300 is stored as rgb(44, 1, 0), and 44 + 256 × 1 =
        // 300.
        return Color.red(c) + 256 * Color.green(c);
    }

    @Test
    public void aDragBesideTheClipPansThePictureAsFarAsTheFinger() throws Exception {
        // A strip 320 x 32 (the canvas keeps it at that size) whose column x is (x % 256, x / 256, 0).
        Bitmap strip = Bitmap.createBitmap(320, 32, Bitmap.Config.ARGB_8888);
        // Columns 0 to 255 have a green of 0, and columns 256 to 319 have a green of 1.
        for (int x = 0; x < strip.getWidth(); x++)
            for (int y = 0; y < strip.getHeight(); y++) strip.setPixel(x, y, Color.rgb(x % 256, x / 256, 0));
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "strip.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            strip.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Screens.resetSettings();
        // The strip is stored as the background file, and the activity is set to start outside the
        // playground control zone before the clipping button is used.
        Configs.setBgImgFile(file.getPath());
        Configs.setInPgCtrlZone(false);
        MainActivity activity = Screens.startMain();
        Screens.click(activity, R.id.sib_clipping);
        SClipFrame frame = activity.findViewById(R.id.scf_clipping);
        Bitmap shown = ((DoodleCanvasView) activity.findViewById(R.id.dcv_canvas)).getBackgroundBitmap();
        assertEquals(strip.getWidth(), shown.getWidth());
        // The frame shows it at 0.8 of the scale that covers the frame.
        float scale = 0.8f * Math.max((float) frame.getWidth() / shown.getWidth(),
                (float) frame.getHeight() / shown.getHeight());

        // 4 moves of one bitmap pixel each, to the right from the frame's left margin.
        int before = clipColumn(frame);
        float y = frame.getHeight() / 2f;
        Screens.drag(frame, 5, y, 5 + 4 * scale, y, 4);
        // Dragging right moves the picture right, so the clip's left edge shows a column 4 further
        // to the left: before 100 becomes 96.
        assertEquals(before - 4, clipColumn(frame));
    }

    @Test
    public void ratiosCancelThenRotateAndClip() throws Exception {
        Screens.resetSettings();
        String picture = quadrantPicture();
        Configs.setBgImgFile(picture);
        Configs.setInPgCtrlZone(false);
        MainActivity activity = Screens.startMain();
        DoodleCanvasView canvas = activity.findViewById(R.id.dcv_canvas);
        Bitmap before = canvas.getBackgroundBitmap();

        Screens.click(activity, R.id.sib_clipping);
        SClipFrame frame = activity.findViewById(R.id.scf_clipping);
        // Each option sets the frame type to its index and the stored ratio; the clip bitmap's
        // height over its width must match within 0.02.
        for (int i = 0; i < OPTIONS.length; i++) {
            Screens.click(activity, OPTIONS[i]);
            assertEquals(i, Configs.getClipperFrameType());
            assertEquals(RATIOS[i], Configs.getClipperRatio(), 0.01f);
            Bitmap clip = frame.getBitmap();
            assertEquals(RATIOS[i], (float) clip.getHeight() / clip.getWidth(), 0.02f);
        }
        // Cancel keeps the original file and an image of the same size with red still in its
        // top-left quarter.
        Screens.click(activity, R.id.sib_cancel);
        assertEquals(picture, Configs.getBgImgFile());
        Bitmap after = canvas.getBackgroundBitmap();
        assertEquals(before.getWidth(), after.getWidth());
        assertEquals(before.getHeight(), after.getHeight());
        assertEquals(Color.RED, at(after, 0.25f, 0.25f));

        Screens.click(activity, R.id.sib_clipping);
        assertFalse(((SImageOption) activity.findViewById(R.id.sio_clipping_radio916)).isOnSideA());
        // The square option makes the rotated result square, within one pixel.
        Screens.click(activity, R.id.sio_clipping_radio11);
        // A quarter turn clockwise: the left column moves to the top.
        Screens.click(activity, R.id.sib_clipping_rotate);
        Screens.click(activity, R.id.sib_ok);
        // Gives the OK work time to run before the new background is read.
        Screens.idle(500);

        Bitmap clipped = canvas.getBackgroundBitmap();
        assertEquals(clipped.getWidth(), clipped.getHeight(), 1);
        // After the clockwise turn, the left column (red above blue) becomes the top row with blue
        // at the left and red at the right, and green and yellow land on the bottom row with
        // yellow at the left.
        assertEquals(Color.BLUE, at(clipped, 0.25f, 0.25f));
        assertEquals(Color.RED, at(clipped, 0.75f, 0.25f));
        assertEquals(Color.YELLOW, at(clipped, 0.25f, 0.75f));
        assertEquals(Color.GREEN, at(clipped, 0.75f, 0.75f));
        // The clipped picture is written to a file named temp in the app's files directory, which
        // becomes the background file.
        String saved = activity.getFilesDir().getPath() + File.separator + "temp";
        assertEquals(saved, Configs.getBgImgFile());
        assertEquals(View.GONE, frame.getVisibility());
    }
}
