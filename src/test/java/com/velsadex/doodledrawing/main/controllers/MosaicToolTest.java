/*
 * Robolectric tests of the mosaic tool, rendered with native graphics. The first draws a brush
 * with the starting settings. It then switches to the rectangle and honeycomb unit with the size
 * slider at its top, draws a rectangle, and checks each element's type, unit and size against
 * Configs. The second draws a mosaic rectangle over a gradient background and samples a rendered
 * frame: one cell must be one flat colour taken from the background. drag moves in four steps and
 * idles a second before state is read.
 */
package com.velsadex.doodledrawing.main.controllers;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import com.velsadex.doodledrawing.Configs;
import com.velsadex.doodledrawing.R;
import com.velsadex.doodledrawing.Screens;
import com.velsadex.doodledrawing.main.DoodleCanvasView;
import com.velsadex.doodledrawing.main.MainActivity;
import com.velsadex.slib.widget.doodleview.SDoodlePaint;
import com.velsadex.slib.widget.doodleview.SDoodlePaint.PainterType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** Job 7: the mosaic tool of the front panel (MosaicController). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MosaicToolTest {
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        Screens.drag(v, x0, y0, x1, y1, 4);
        Screens.idle(1000);
    }

    @Test
    public void brushThenRectWithHoneyUnitAndSize() throws Exception {
        MainActivity activity = Screens.startMain();
        DoodleCanvasView canvas = activity.findViewById(R.id.dcv_canvas);
        Screens.click(activity, R.id.sio_mosaic);
        // Opening the tool sets control zone index 7.
        assertEquals(7, Configs.getPgCtrlZoneIndex());

        drag(canvas, 40, 40, 200, 90);
        SDoodlePaint brush = canvas.getPaintInfoList().get(0);
        assertEquals(PainterType.MOSAIC_BRUSH, brush.type);
        // A brush made with the starting settings has unit 0 and the size stored in Configs.
        assertEquals(0, brush.mosaicUnit);
        assertEquals(Configs.getMosaicSize(), brush.mosaicSize, 0);

        Screens.click(activity, R.id.sio_mosaic_rect);
        Screens.click(activity, R.id.sio_mosaic_item_honey);
        ((SeekBar) activity.findViewById(R.id.slib_sb_level_sel)).setProgress(100);
        assertEquals(1, Configs.getMosaicType());
        assertEquals(1, Configs.getMosaicUnit());
        // Slider 100 gives the largest size, 30.
        assertEquals(30f, Configs.getMosaicSize(), 0);
        drag(canvas, 40, 200, 200, 300);
        assertEquals(2, canvas.getPaintInfoList().size());
        // get(0) returns the rectangle, so the list holds the newest element first.
        SDoodlePaint rect = canvas.getPaintInfoList().get(0);
        assertEquals(PainterType.MOSAIC_RECT, rect.type);
        assertEquals(1, rect.mosaicUnit);
        assertEquals(30f, rect.mosaicSize, 0);
    }

    @Test
    public void mosaicRectPaintsCellsOfTheBackground() throws Exception {
        MainActivity activity = Screens.startMain();
        DoodleCanvasView canvas = activity.findViewById(R.id.dcv_canvas);
        View playground = activity.findViewById(R.id.sdv_playground);
        // a background as large as the view whose red grows to the right
        Bitmap bg = Bitmap.createBitmap(playground.getWidth(), playground.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < bg.getWidth(); x++)
            for (int y = 0; y < bg.getHeight(); y++) bg.setPixel(x, y, Color.rgb(x * 255 / bg.getWidth(), 0, 128));
        canvas.setBackgroundBitmap(bg);
        Screens.click(activity, R.id.sio_mosaic);
        Screens.click(activity, R.id.sio_mosaic_rect);
        ((SeekBar) activity.findViewById(R.id.slib_sb_level_sel)).setProgress(100);
        // The rectangle spans (40,100) to (200,250), with cells of size 30 set by the slider.
        drag(canvas, 40, 100, 200, 250);

        Bitmap shown = Screens.drawFrame(playground);
        // one 30px cell centred on x = 90 spans 75..105: one colour, taken from the background
        assertEquals(shown.getPixel(80, 150), shown.getPixel(100, 150));
        // The cell's colour is compared with the background at the cell's centre, x = 90, within
        // 3.
        assertEquals(Color.red(bg.getPixel(90, 150)), Color.red(shown.getPixel(80, 150)), 3);
        // outside the mosaic the background shows as it is
        assertNotEquals(shown.getPixel(80, 300), shown.getPixel(100, 300));
    }
}
