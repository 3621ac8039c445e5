/*
 * Robolectric tests of the arrow tool. Each test starts the main screen, opens the arrow panel,
 * sets type, size and stroke through its option buttons, slider and switch, then drags on the
 * canvas and checks the element the canvas stores. Configs is written by the panel and also read
 * back when the panel opens, so the tests check both directions. Every drag ends with an idle so
 * queued work settles before the asserts.
 */
package com.velsadex.doodledrawing.main;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.velsadex.doodledrawing.Configs;
import com.velsadex.doodledrawing.R;
import com.velsadex.doodledrawing.Screens;
import com.velsadex.slib.widget.SImageOption;
import com.velsadex.slib.widget.doodleview.SDoodlePaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 4: arrows of the four types, their size slider and stroke switch. */
@RunWith(RobolectricTestRunner.class)
public class ArrowToolTest {
    /** One MOVE half way, none at the end point. */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        Screens.touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        Screens.touch(v, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        Screens.touch(v, MotionEvent.ACTION_UP, x1, y1);
        Screens.idle(50);
    }

    /**
     * An SImageOption that is off side A counts as selected, so the helper returns the negation.
     */
    private static boolean selected(MainActivity a, int id) {
        return !((SImageOption) a.findViewById(id)).isOnSideA();
    }

    @Test
    public void dragDrawsArrowOfChosenTypeSizeAndStroke() throws Exception {
        MainActivity a = Screens.startMain();
        DoodleCanvasView canvas = a.findViewById(R.id.dcv_canvas);
        View demo = a.findViewById(R.id.sdw_size_demo);
        Screens.click(a, R.id.sio_arrows);
        // Zone index 4 is the arrow panel, and on opening the first arrow option is the selected
        // one.
        assertEquals(4, Configs.getPgCtrlZoneIndex());
        assertTrue(selected(a, R.id.sio_arrow1));

        Screens.click(a, R.id.sio_arrow4);
        // Arrow types are counted from zero: the fourth option stores 3, and the second option
        // below stores 1.
        assertEquals(3, Configs.getArrowType());
        assertFalse(selected(a, R.id.sio_arrow1));
        // The slider is nested inside the level-bar widget, so it is looked up in two steps.
        SeekBar bar = a.findViewById(R.id.ssd_level_bar).findViewById(com.velsadex.slib.R.id.slib_sb_level_sel);
        bar.setProgress(50);
        Screens.idle(50);
        assertEquals(0.75f, Configs.getArrowSize(), 1e-4f);
        assertEquals(View.VISIBLE, demo.getVisibility());
        // Picking another type hides the demo window.
        Screens.click(a, R.id.sio_arrow2);
        assertEquals(View.GONE, demo.getVisibility());
        assertEquals(1, Configs.getArrowType());
        a.findViewById(R.id.sis_stroke).performClick();
        assertTrue(Configs.isArrowStroke());

        drag(canvas, 40, 300, 220, 120);
        assertEquals(1, canvas.getPaintInfoList().size());
        SDoodlePaint arrow = canvas.getPaintInfoList().get(0);
        // Type 1 draws ARROW_THICK. With the switch on, the element carries a stroke of 1.5, and
        // its size is the 0.75 set by the slider before the type changed.
        assertEquals(SDoodlePaint.PainterType.ARROW_THICK, arrow.type);
        assertEquals(0.75f, arrow.size, 1e-4f);
        assertEquals(1.5f, arrow.stroke, 0f);
    }

    @Test
    public void storedTypeIsPreselectedAndShortDragAddsNothing() throws Exception {
        MainActivity a = Screens.startMain();
        DoodleCanvasView canvas = a.findViewById(R.id.dcv_canvas);
        // Settings written before the panel opens decide which option it preselects, and type 2 is
        // the third option.
        Configs.setArrowType(2);
        Configs.setArrowSize(0.6f);
        Screens.click(a, R.id.sio_arrows);
        assertTrue(selected(a, R.id.sio_arrow3));
        assertFalse(selected(a, R.id.sio_arrow1));

        // not longer than 10dp: no arrow
        drag(canvas, 100, 100, 106, 106);
        assertEquals(0, canvas.getPaintInfoList().size());
        drag(canvas, 100, 100, 200, 100);
        SDoodlePaint arrow = canvas.getPaintInfoList().get(0);
        assertEquals(SDoodlePaint.PainterType.ARROW_THIN, arrow.type);
        assertEquals(0.6f, arrow.size, 1e-4f);
        // Type 2 maps to ARROW_THIN, and with the switch never turned on the stroke is 0; the 100
        // px drag is long enough to add the arrow.
        assertEquals(0f, arrow.stroke, 0f);
    }
}
