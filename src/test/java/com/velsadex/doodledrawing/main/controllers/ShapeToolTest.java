/*
 * Robolectric tests of the shapes tool. Each shape option sets its shape type, and the next drag
 * adds an element of the matching painter type using the stored line width and stroke. The width
 * slider and the stroke switch then change what a new line gets. The second test checks that a
 * shape under 10 dp in either direction is not added. It also checks that leaving for the brush
 * and coming back shows the stored option, stroke switch and slider value again. drag moves in
 * four steps and idles a second.
 */
package com.velsadex.doodledrawing.main.controllers;

import android.view.View;
import android.widget.SeekBar;

import com.velsadex.doodledrawing.Configs;
import com.velsadex.doodledrawing.R;
import com.velsadex.doodledrawing.Screens;
import com.velsadex.doodledrawing.main.DoodleCanvasView;
import com.velsadex.doodledrawing.main.MainActivity;
import com.velsadex.slib.widget.SImageOption;
import com.velsadex.slib.widget.SImageSwitcher;
import com.velsadex.slib.widget.SSlider;
import com.velsadex.slib.widget.doodleview.SDoodlePaint;
import com.velsadex.slib.widget.doodleview.SDoodlePaint.PainterType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 6: the shapes tool of the front panel (FrameController). */
@RunWith(RobolectricTestRunner.class)
public class ShapeToolTest {
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        Screens.drag(v, x0, y0, x1, y1, 4);
        Screens.idle(1000);
    }

    @Test
    public void eachShapeOptionDrawsItsShapeWithWidthAndStroke() throws Exception {
        MainActivity activity = Screens.startMain();
        DoodleCanvasView canvas = activity.findViewById(R.id.dcv_canvas);
        Screens.click(activity, R.id.sio_frame);
        // Opening the tool sets control zone index 6.
        assertEquals(6, Configs.getPgCtrlZoneIndex());

        // These are parallel arrays: option i must give shape type i and the painter type at index
        // i.
        int[] options = {R.id.sio_frame_rect, R.id.sio_frame_r_rect, R.id.sio_frame_circle, R.id.sio_frame_line};
        PainterType[] types = {PainterType.RECT, PainterType.ROUND_RECT, PainterType.CIRCLE, PainterType.LINE};
        for (int i = 0; i < options.length; i++) {
            Screens.click(activity, options[i]);
            assertEquals(i, Configs.getShapeType());
            // Each shape gets its own 100 by 80 box, 100 px lower on each pass.
            drag(canvas, 40, 40 + i * 100, 140, 120 + i * 100);
            List<SDoodlePaint> list = canvas.getPaintInfoList();
            // The list grows by one per pass, the newest element sits at index 0, and with the
            // stroke off its stroke is 0.
            assertEquals(i + 1, list.size());
            assertEquals(types[i], list.get(0).type);
            assertEquals(Configs.getShapeLineWidth(), list.get(0).size, 0);
            assertEquals(0, list.get(0).stroke, 0);
        }

        // the width slider at its top and the stroke switched on
        ((SeekBar) activity.findViewById(R.id.slib_sb_level_sel)).setProgress(100);
        Screens.click(activity, R.id.sis_stroke);
        // Slider 100 gives width 10.
        assertEquals(10f, Configs.getShapeLineWidth(), 0);
        assertTrue(Configs.isShapeStroke());
        drag(canvas, 200, 40, 300, 140);
        SDoodlePaint line = canvas.getPaintInfoList().get(0);
        assertEquals(PainterType.LINE, line.type);
        assertEquals(10f, line.size, 0);
        // With the stroke on, the new element's stroke is 1.5.
        assertEquals(1.5f, line.stroke, 0);
    }

    @Test
    public void shortDragAddsNothingAndSettingsComeBackWithTheTool() throws Exception {
        MainActivity activity = Screens.startMain();
        DoodleCanvasView canvas = activity.findViewById(R.id.dcv_canvas);
        Screens.click(activity, R.id.sio_frame);
        Screens.click(activity, R.id.sio_frame_circle);
        ((SeekBar) activity.findViewById(R.id.slib_sb_level_sel)).setProgress(45);
        Screens.click(activity, R.id.sis_stroke);

        // a shape smaller than 10dp each way is dropped
        drag(canvas, 100, 100, 105, 300);
        drag(canvas, 100, 100, 300, 104);
        assertEquals(0, canvas.getPaintInfoList().size());

        // away to the brush and back: the side panel shows the stored choices again
        Screens.click(activity, R.id.sio_brush);
        Screens.click(activity, R.id.sio_frame);
        // The circle option on side B and the rectangle on side A show which shape is chosen.
        assertFalse(((SImageOption) activity.findViewById(R.id.sio_frame_circle)).isOnSideA());
        assertTrue(((SImageOption) activity.findViewById(R.id.sio_frame_rect)).isOnSideA());
        assertFalse(((SImageSwitcher) activity.findViewById(R.id.sis_stroke)).isOnSideA());
        // Slider progress 45, set earlier, was stored as width 5, and the slider shows it again.
        assertEquals(5f, ((SSlider) activity.findViewById(R.id.ssd_level_bar)).getValue(), 0);
        drag(canvas, 40, 40, 140, 140);
        SDoodlePaint circle = canvas.getPaintInfoList().get(0);
        assertEquals(PainterType.CIRCLE, circle.type);
        // The circle takes the restored width 5 and the stroke of 1.5.
        assertEquals(5f, circle.size, 0);
        assertEquals(1.5f, circle.stroke, 0);
    }
}
