/*
 * Robolectric tests of the brush tool, which the main screen opens with as zone index 3. Moving
 * the width slider writes the brush width to Configs and shows the size demo window, and the
 * stroke switch writes the stroke flag. A drag on the canvas then adds one BRUSH element built
 * from those values and the current playground colour. The second test writes the settings first
 * and checks that reopening the brush panel copies them into the slider and the switch.
 */
package com.velsadex.doodledrawing.main;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.velsadex.doodledrawing.Configs;
import com.velsadex.doodledrawing.R;
import com.velsadex.doodledrawing.Screens;
import com.velsadex.slib.widget.SImageOption;
import com.velsadex.slib.widget.SImageSwitcher;
import com.velsadex.slib.widget.doodleview.SDoodlePaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 3: the brush, its side panel (width slider, stroke switch) and the size demo window. */
@RunWith(RobolectricTestRunner.class)
public class BrushToolTest {
    /** One MOVE half way, none at the end point. */
    private static void stroke(View v, float x0, float y0, float x1, float y1) {
        Screens.touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        Screens.touch(v, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        Screens.touch(v, MotionEvent.ACTION_UP, x1, y1);
        Screens.idle(50);
    }

    /**
     * The width slider sits inside the level-bar widget, so it is found by its library id under
     * that view.
     */
    private static SeekBar levelBar(MainActivity a) {
        return a.findViewById(R.id.ssd_level_bar).findViewById(com.velsadex.slib.R.id.slib_sb_level_sel);
    }

    @Test
    public void strokeTakesWidthAndStrokeFromPanelAndDemoHidesOnTouch() throws Exception {
        MainActivity a = Screens.startMain();
        DoodleCanvasView canvas = a.findViewById(R.id.dcv_canvas);
        View demo = a.findViewById(R.id.sdw_size_demo);
        assertEquals(3, Configs.getPgCtrlZoneIndex());
        assertFalse(((SImageOption) a.findViewById(R.id.sio_brush)).isOnSideA());

        levelBar(a).setProgress(75);
        Screens.idle(50);
        // Slider progress 75 gives a stored width of 14.
        assertEquals(14f, Configs.getBrushLineWidth(), 0f);
        assertEquals(View.VISIBLE, demo.getVisibility());

        a.findViewById(R.id.sis_stroke).performClick();
        assertTrue(Configs.isBrushStroke());

        // The stroke starts on the demo window: the touch hides it and goes on to the canvas.
        int[] at = new int[2];
        // The touch point is the centre of the demo window in window coordinates. The events go to
        // the decor view, so normal dispatch picks which view gets them.
        demo.getLocationInWindow(at);
        float x = at[0] + demo.getWidth() / 2f, y = at[1] + demo.getHeight() / 2f;
        View root = a.getWindow().getDecorView();
        Screens.touch(root, MotionEvent.ACTION_DOWN, x, y);
        // The DOWN alone already hides the demo, before any MOVE arrives.
        assertEquals(View.GONE, demo.getVisibility());
        Screens.touch(root, MotionEvent.ACTION_MOVE, x + 40, y + 30);
        Screens.touch(root, MotionEvent.ACTION_UP, x + 80, y + 60);

        List<SDoodlePaint> els = canvas.getPaintInfoList();
        assertEquals(1, els.size());
        assertEquals(SDoodlePaint.PainterType.BRUSH, els.get(0).type);
        assertEquals(14f, els.get(0).size, 0f);
        assertEquals(1.5f, els.get(0).stroke, 0f);
        // The element takes the colour that is current in Configs at drawing time.
        assertEquals(Configs.getPgColor(), els.get(0).color);
        // the seeded snapshot and the stroke
        assertEquals(2, Configs.getPgPoolData().size());
    }

    @Test
    public void storedSettingsSetThePanelOnRestartAndSwitchTurnsStrokeOff() throws Exception {
        MainActivity a = Screens.startMain();
        DoodleCanvasView canvas = a.findViewById(R.id.dcv_canvas);
        View demo = a.findViewById(R.id.sdw_size_demo);
        Configs.setBrushLineWidth(7);
        Configs.setBrushStroke(true);
        // Switching to arrows and back makes the brush panel read the settings just written.
        Screens.click(a, R.id.sio_arrows);
        Screens.click(a, R.id.sio_brush);

        // A stored width of 7 shows as progress 25, and the stroke drawn next has size 6, not 7.
        assertEquals(25, levelBar(a).getProgress());
        SImageSwitcher sw = a.findViewById(R.id.sis_stroke);
        assertFalse(sw.isOnSideA());
        stroke(canvas, 30, 30, 120, 90);
        assertEquals(6f, canvas.getPaintInfoList().get(0).size, 0f);
        assertEquals(1.5f, canvas.getPaintInfoList().get(0).stroke, 0f);

        sw.performClick();
        assertFalse(Configs.isBrushStroke());
        levelBar(a).setProgress(0);
        Screens.idle(50);
        assertEquals(View.VISIBLE, demo.getVisibility());
        // Clicking the brush option again also hides the demo window that the slider move showed.
        a.findViewById(R.id.sib_brush_sel).performClick();
        assertEquals(View.GONE, demo.getVisibility());

        stroke(canvas, 30, 200, 150, 260);
        // Index 0 now holds the new element: progress 0 gives size 2, and the switched-off stroke
        // is 0.
        SDoodlePaint second = canvas.getPaintInfoList().get(0);
        assertEquals(2f, second.size, 0f);
        assertEquals(0f, second.stroke, 0f);
        // A touch that does not move is no stroke.
        stroke(canvas, 200, 300, 200, 300);
        // The count stays at the two earlier strokes.
        assertEquals(2, canvas.getPaintInfoList().size());
    }
}
