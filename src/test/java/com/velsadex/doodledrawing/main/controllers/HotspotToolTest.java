/*
 * A Robolectric test of the hotspot tool, rendered with native graphics. Shapes drawn while the
 * tool is open go on the canvas' paint list and stay off the playground's list. Cancel drops them,
 * while OK empties the list and bakes them into the background bitmap. Pixels inside a hotspot
 * keep the background colour and the rest is dimmed. The drag helper moves in five steps and idles
 * 300 ms.
 */
package com.velsadex.doodledrawing.main.controllers;

import android.graphics.Bitmap;
import android.view.View;

import com.velsadex.doodledrawing.Configs;
import com.velsadex.doodledrawing.R;
import com.velsadex.doodledrawing.Screens;
import com.velsadex.doodledrawing.main.DoodleCanvasView;
import com.velsadex.doodledrawing.main.MainActivity;
import com.velsadex.slib.widget.doodleview.SDoodlePaint.PainterType;
import com.velsadex.slib.widget.doodleview.SDoodleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/** Job 12: hotspots drawn on the background layer, which OK bakes into the background. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HotspotToolTest {
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        Screens.drag(v, x0, y0, x1, y1, 5);
        Screens.idle(300);
    }

    @Test
    public void brushCircleRectCutHolesInTheDimmedBackground() throws Exception {
        Screens.resetSettings();
        // Settings are reset and the in-zone flag is cleared before the activity starts, so it
        // opens from stored defaults.
        Configs.setInPgCtrlZone(false);
        MainActivity activity = Screens.startMain();
        DoodleCanvasView canvas = activity.findViewById(R.id.dcv_canvas);
        SDoodleView playground = activity.findViewById(R.id.sdv_playground);
        int bg = Configs.getBgColor();

        // Cancel drops what was drawn.
        Screens.click(activity, R.id.sib_hotspot);
        drag(canvas, 200, 150, 300, 250);
        assertEquals(1, canvas.getPaintInfoList().size());
        Screens.click(activity, R.id.sib_cancel);
        assertEquals(0, canvas.getPaintInfoList().size());
        // (250,200) lies inside the cancelled rectangle (200..300 by 150..250), yet it keeps the
        // plain background colour.
        assertEquals(bg, canvas.getBackgroundBitmap().getPixel(250, 200));

        Screens.click(activity, R.id.sib_hotspot);
        // The first hotspot is drawn with the tool's starting shape, a brush stroke from (40,60)
        // to (120,60).
        drag(canvas, 40, 60, 120, 60);
        Screens.click(activity, R.id.sio_hotspot_circle);
        assertEquals(1, Configs.getHotspotType());
        drag(canvas, 60, 200, 160, 300);
        Screens.click(activity, R.id.sio_hotspot_rect);
        assertEquals(2, Configs.getHotspotType());
        drag(canvas, 200, 150, 300, 250);

        assertEquals(3, canvas.getPaintInfoList().size());
        // The list is newest first: rectangle, then circle, then brush.
        assertEquals(PainterType.FILL_RECT, canvas.getPaintInfoList().get(0).type);
        assertEquals(PainterType.FILL_CIRCLE, canvas.getPaintInfoList().get(1).type);
        assertEquals(PainterType.BRUSH, canvas.getPaintInfoList().get(2).type);
        assertEquals(0, playground.getPaintInfoList().size());

        // The window drawn once, as the screen does between touches and the tap on OK.
        Screens.drawFrame(activity.getWindow().getDecorView());
        Screens.click(activity, R.id.sib_ok);
        assertEquals(0, canvas.getPaintInfoList().size());
        Bitmap result = canvas.getBackgroundBitmap();
        // (80,60) lies on the brush stroke, (110,250) inside the circle drawn from (60,200) to
        // (160,300), and (250,200) inside the rectangle.
        assertEquals(bg, result.getPixel(80, 60));
        assertEquals(bg, result.getPixel(110, 250));
        assertEquals(bg, result.getPixel(250, 200));
        // Outside the hotspots the 0xcc black mask darkens the background to a fifth.
        int dim = result.getPixel(250, 400);
        // The red and blue channels are each checked against a fifth of the background's, within 2
        // for rounding.
        assertEquals(((bg >> 16) & 0xff) / 5, (dim >> 16) & 0xff, 2);
        assertEquals((bg & 0xff) / 5, dim & 0xff, 2);

        // The next start of the tool shows the shape last used.
        Screens.click(activity, R.id.sib_hotspot);
        // sio_hotspot_rect showing side B means the rectangle is still the chosen shape.
        assertEquals(false, ((com.velsadex.slib.widget.SImageOption) activity.findViewById(R.id.sio_hotspot_rect)).isOnSideA());
    }
}
