/*
 * Exercises the text tool on the main canvas: a box dragged on the canvas opens an STextEditor
 * over it, and IME "done" turns the typed string into a TEXT or TEXT_WB element. Every touch is
 * followed by a short idle and a drawn frame, because text elements lay out their box and hit
 * areas only while drawing. The tests cover the text defaults, the style, size and stroke
 * controls, editing an existing text by tapping it twice, and the empty-text cases that add
 * nothing or delete.
 */
package com.velsadex.doodledrawing.main;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.SeekBar;

import com.velsadex.doodledrawing.Configs;
import com.velsadex.doodledrawing.R;
import com.velsadex.doodledrawing.Screens;
import com.velsadex.slib.widget.STextEditor;
import com.velsadex.slib.widget.doodleview.SDoodlePaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 5: text zones typed through the text editor, their styles, size and stroke. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextToolTest {
    private static void touch(View v, int action, float x, float y) {
        Screens.touch(v, action, x, y);
        frame(v);
    }

    /** Draws a frame as the screen would: elements lay out their text box and hit areas there. */
    private static void frame(View v) {
        Screens.idle(20);
        Screens.drawFrame(v);
    }

    /**
     * Down, two moves and up draw the box; the editor is returned whether or not the box was big
     * enough to open it.
     */
    private static STextEditor drawBox(MainActivity a, float x0, float y0, float x1, float y1) {
        View canvas = a.findViewById(R.id.dcv_canvas);
        touch(canvas, MotionEvent.ACTION_DOWN, x0, y0);
        touch(canvas, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(canvas, MotionEvent.ACTION_MOVE, x1, y1);
        touch(canvas, MotionEvent.ACTION_UP, x1, y1);
        return a.findViewById(R.id.ste_input);
    }

    private static void type(STextEditor editor, String text) {
        editor.setText(text);
        // The editor is filled directly, and only the IME done action commits its text to the
        // canvas.
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        frame(editor.getRootView());
    }

    @Test
    public void boxOpensEditorAndDoneAddsTextElement() throws Exception {
        MainActivity a = Screens.startMain();
        DoodleCanvasView canvas = a.findViewById(R.id.dcv_canvas);
        Screens.click(a, R.id.sio_text);
        // Choosing the text tool sets the playground control zone index to 5.
        assertEquals(5, Configs.getPgCtrlZoneIndex());

        STextEditor editor = drawBox(a, 20, 20, 250, 120);
        assertEquals(View.VISIBLE, editor.getVisibility());
        assertTrue(editor.hasFocus());
        assertTrue(editor.getWidth() > 100);
        // Opening the editor adds no element; one appears only on done.
        assertEquals(0, canvas.getPaintInfoList().size());

        type(editor, "Hello");
        assertEquals(View.INVISIBLE, editor.getVisibility());
        List<SDoodlePaint> els = canvas.getPaintInfoList();
        assertEquals(1, els.size());
        assertEquals(SDoodlePaint.PainterType.TEXT, els.get(0).type);
        assertEquals("Hello", els.get(0).text);
        // Without any other choice, text is 26 in size with a 1.5 stroke.
        assertEquals(26f, els.get(0).size, 0f);
        assertEquals(1.5f, els.get(0).stroke, 0f);
        // After one committed text, the stored history pool holds two entries.
        assertEquals(2, Configs.getPgPoolData().size());
    }

    @Test
    public void styleSizeAndStrokeApplyToNextTextAndDemoShows() throws Exception {
        MainActivity a = Screens.startMain();
        DoodleCanvasView canvas = a.findViewById(R.id.dcv_canvas);
        View demo = a.findViewById(R.id.sdw_size_demo);
        Screens.click(a, R.id.sio_text);
        Screens.click(a, R.id.sio_text_b);
        assertEquals(1, Configs.getTextType());

        // The level seek bar sits inside the size control; progress 100 maps to a text size of 50.
        SeekBar bar = a.findViewById(R.id.ssd_level_bar).findViewById(com.velsadex.slib.R.id.slib_sb_level_sel);
        bar.setProgress(100);
        Screens.idle(50);
        assertEquals(50f, Configs.getTextSize(), 0f);
        // The size demo is visible while style b is the chosen style.
        assertEquals(View.VISIBLE, demo.getVisibility());

        Screens.click(a, R.id.sio_text_w);
        // Switching to style w hides the demo, and the stroke switch then turns the text stroke
        // off.
        assertEquals(View.GONE, demo.getVisibility());
        a.findViewById(R.id.sis_stroke).performClick();
        assertFalse(Configs.isTextStroke());

        type(drawBox(a, 10, 10, 300, 150), "Wide");
        SDoodlePaint text = canvas.getPaintInfoList().get(0);
        // Style w gives TEXT_WB elements, which keep the size of 50 and the stroke of 0 set just
        // before.
        assertEquals(SDoodlePaint.PainterType.TEXT_WB, text.type);
        assertEquals(50f, text.size, 0f);
        assertEquals(0f, text.stroke, 0f);

        // Done on an empty editor keeps nothing, and a box too small for one line opens no editor.
        STextEditor editor = drawBox(a, 10, 250, 300, 400);
        assertEquals(View.VISIBLE, editor.getVisibility());
        type(editor, "");
        // A 50 x 30 box is too small for one line, so no editor opens and the one from the empty
        // done stays hidden and unfocused.
        drawBox(a, 10, 250, 60, 280);
        assertEquals(View.INVISIBLE, editor.getVisibility());
        assertFalse(editor.hasFocus());
        assertEquals(1, canvas.getPaintInfoList().size());
    }

    @Test
    public void tappingSelectedTextEditsItAndEmptyTextDeletesIt() throws Exception {
        MainActivity a = Screens.startMain();
        DoodleCanvasView canvas = a.findViewById(R.id.dcv_canvas);
        Screens.click(a, R.id.sio_text);
        type(drawBox(a, 20, 20, 250, 120), "Hello");

        View c = canvas;
        // The first tap selects the text and the second opens it in the editor with its current
        // string.
        for (int tap = 0; tap < 2; tap++) {
            touch(c, MotionEvent.ACTION_DOWN, 40, 40);
            touch(c, MotionEvent.ACTION_UP, 40, 40);
        }
        STextEditor editor = a.findViewById(R.id.ste_input);
        assertEquals(View.VISIBLE, editor.getVisibility());
        assertEquals("Hello", editor.getText().toString());

        type(editor, "World");
        assertEquals("World", canvas.getPaintInfoList().get(0).text);
        // Editing replaces the element's text rather than adding a second element.
        assertEquals(1, canvas.getPaintInfoList().size());

        // A single tap is enough here, because the element is still selected from the edit.
        touch(c, MotionEvent.ACTION_DOWN, 40, 40);
        touch(c, MotionEvent.ACTION_UP, 40, 40);
        // Committing an empty string removes the element.
        type(editor, "");
        assertEquals(0, canvas.getPaintInfoList().size());
    }
}
