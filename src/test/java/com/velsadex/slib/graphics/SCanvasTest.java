/*
 * Draws a vertical honeycomb into a real 100 by 100 bitmap using Robolectric's native graphics,
 * then checks that the pixel column at x = 1 has no untouched pixel, so the pattern reaches the
 * left edge.
 */
package com.velsadex.slib.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SCanvasTest {
    @Test
    public void verticalHoneycombCoversTheLeftEdgeWhenItFallsInAnOddColumn() {
        Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // unit 10: columns every 8.66 px, so origin 10 puts the left edge in column 1
        SCanvas.drawHoneycomb(new Canvas(bmp), new RectF(0, 0, 100, 100), true, 10, 0, 10, 0, new Paint(), null);
        int blank = 0;
        // A pixel value of 0 is fully transparent; a new ARGB_8888 bitmap starts cleared, so such
        // a pixel was never drawn.
        for (int y = 0; y < 100; y++) if (bmp.getPixel(1, y) == 0) blank++;
        assertEquals(0, blank);
    }
}
