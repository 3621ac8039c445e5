/*
 * Opens the background colour bar from the front menu, picks a colour and checks that the canvas
 * background previews it right away. Cancel brings back both the stored and the shown colour,
 * while OK stores the picked colour and clears the background picture file. The bar taps reuse
 * ColorBarTest's tap helper and its geometry of 24 px before the first column and 25 px per
 * column.
 */
package com.velsadex.doodledrawing.main.controllers;

import android.graphics.Bitmap;
import android.view.View;

import com.velsadex.doodledrawing.Configs;
import com.velsadex.doodledrawing.R;
import com.velsadex.doodledrawing.Screens;
import com.velsadex.doodledrawing.main.DoodleCanvasView;
import com.velsadex.doodledrawing.main.MainActivity;
import com.velsadex.slib.widget.SColorBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** Job 11: the background colour tool of the back panel, confirmed and cancelled. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundColorToolTest {
    /**
     * Samples the centre pixel of the background bitmap, where a plain background colour fills the
     * whole image.
     */
    private static int shownBackground(MainActivity activity) {
        Bitmap bmp = ((DoodleCanvasView) activity.findViewById(R.id.dcv_canvas)).getBackgroundBitmap();
        return bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
    }

    @Test
    public void pickPreviewsCancelRestoresOkKeeps() throws Exception {
        MainActivity activity = Screens.startMain();
        Screens.click(activity, R.id.sib_front_menu);
        int before = Configs.getBgColor();
        assertEquals(before, shownBackground(activity));

        Screens.click(activity, R.id.sib_color_bg);
        SColorBar bar = activity.findViewById(R.id.scb_bg_color_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        int[] colors = bar.getColors();
        // y = 24 + 125 + 12 = 161 is the middle of column 5.
        ColorBarTest.tap(bar, 20, 24 + 5 * 25 + 12);
        // Checking that column 5 differs from the starting colour makes the preview assertion
        // meaningful.
        assertNotEquals(before, colors[5]);
        assertEquals(colors[5], shownBackground(activity));

        Screens.click(activity, R.id.sib_cancel);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertEquals(before, Configs.getBgColor());
        assertEquals(before, shownBackground(activity));

        Screens.click(activity, R.id.sib_color_bg);
        ColorBarTest.tap(bar, 20, 24 + 7 * 25 + 12);
        Screens.click(activity, R.id.sib_ok);
        assertEquals(colors[7], Configs.getBgColor());
        // Confirming a colour leaves no background picture file set.
        assertEquals("", Configs.getBgImgFile());
        assertEquals(colors[7], shownBackground(activity));
    }
}
