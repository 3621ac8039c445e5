/*
 * Robolectric tests, rendered with native graphics, that drive the main screen with synthetic
 * touches and clicks to check selection on the doodle canvas. A tap on a drawn element brings back
 * its tool and settings. Drags move the selection or reshape it by its handle, and a two-finger
 * spread zooms the playground. Deleting or emptying the selected element leaves none selected. The
 * helpers build the input: touch sends raw multi-pointer events, drag goes through Screens.drag
 * and then idles, and tap draws a frame before tapping. Results are read from Configs, the canvas'
 * paint list, the option widgets' sides and the JSON history stored in Configs.
 */
package com.velsadex.doodledrawing.main.controllers;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.SeekBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsadex.doodledrawing.Configs;
import com.velsadex.doodledrawing.R;
import com.velsadex.doodledrawing.Screens;
import com.velsadex.doodledrawing.main.DoodleCanvasView;
import com.velsadex.doodledrawing.main.MainActivity;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SImageOption;
import com.velsadex.slib.widget.STextEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 9: picking an element on the canvas, and moving, resizing and zooming by gesture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ElementSelectionTest {
    /**
     * Builds one MotionEvent whose pointers get ids 0 to pointers-1, reading their coordinates as
     * consecutive x, y pairs from xy, so xy must hold at least 2 * pointers values. The action is
     * used as given, so the caller must already encode the pointer index for pointer down and
     * pointer up.
     */
    private static void touch(View v, int action, int pointers, float... xy) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both now.
        long t = SystemClock.uptimeMillis();
        // Meta and button state are 0, x and y precision are 1, and device, edge flags, source and
        // flags are all 0.
        MotionEvent e = MotionEvent.obtain(t, t, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        // Once dispatched, the event goes back to MotionEvent's pool and must not be used again.
        e.recycle();
    }

    /**
     * Drags in four steps, then idles for a second so work posted to the main looper has run
     * before the test reads any state.
     */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        Screens.drag(v, x0, y0, x1, y1, 4);
        Screens.idle(1000);
    }

    /** Draws the screen's frame, which also paints the canvas' hit map, then taps. */
    private static void tap(MainActivity activity, View v, float x, float y) {
        // The frame is drawn on the playground view, not on the view passed in; the tap itself is
        // a zero-length drag at (x, y).
        Screens.drawFrame(activity.findViewById(R.id.sdv_playground));
        drag(v, x, y, x, y);
    }

    /**
     * An option counts as picked when it shows side B, which is why isOnSideA is negated.
     */
    private static boolean picked(MainActivity activity, int optionId) {
        return !((SImageOption) activity.findViewById(optionId)).isOnSideA();
    }

    @Test
    public void tapOnElementBringsBackItsToolAndSettings() throws Exception {
        MainActivity activity = Screens.startMain();
        DoodleCanvasView canvas = activity.findViewById(R.id.dcv_canvas);
        canvas.setBackgroundBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // a thick stroked line, then the shape settings changed back
        Screens.click(activity, R.id.sio_frame);
        Screens.click(activity, R.id.sio_frame_line);
        ((SeekBar) activity.findViewById(R.id.slib_sb_level_sel)).setProgress(100);
        Screens.click(activity, R.id.sis_stroke);
        drag(canvas, 40, 40, 240, 40);
        // The shape settings are changed after the line is drawn, so the values asserted after the
        // tap can only come from the selected line.
        Screens.click(activity, R.id.sio_frame_rect);
        Screens.click(activity, R.id.sis_stroke);
        // a honeycomb mosaic rectangle, then the mosaic settings changed back
        Screens.click(activity, R.id.sio_mosaic);
        Screens.click(activity, R.id.sio_mosaic_rect);
        Screens.click(activity, R.id.sio_mosaic_item_honey);
        // The mosaic rectangle spans (20,330) to (150,450); the later tap at (60,400) falls inside
        // it.
        drag(canvas, 20, 330, 150, 450);
        Screens.click(activity, R.id.sio_mosaic_brush);
        Screens.click(activity, R.id.sio_mosaic_item_rect);
        // a magnifier at 5x, then the tool left for the brush
        Screens.click(activity, R.id.sio_magnifier);
        ((SeekBar) activity.findViewById(R.id.slib_sb_level_sel)).setProgress(72);
        Screens.click(activity, R.id.sib_magnifier_new);
        Screens.click(activity, R.id.sio_magnifier);
        ((SeekBar) activity.findViewById(R.id.slib_sb_level_sel)).setProgress(0);
        Screens.click(activity, R.id.sio_brush);
        // Three elements: the line, the mosaic rectangle and the magnifier.
        assertEquals(3, canvas.getPaintInfoList().size());

        // (140,40) is the midpoint of the line from (40,40) to (240,40).
        tap(activity, canvas, 140, 40);
        assertTrue(canvas.getSelectedElementId() >= 0);
        assertEquals(6, Configs.getPgCtrlZoneIndex());
        // Shape type 3 is the index of sio_frame_line in ShapeToolTest's option order; width 10 is
        // what slider 100 gives, and the stroke is on as it was when the line was drawn.
        assertEquals(3, Configs.getShapeType());
        assertEquals(10f, Configs.getShapeLineWidth(), 0);
        assertTrue(Configs.isShapeStroke());
        assertTrue(picked(activity, R.id.sio_frame) && !picked(activity, R.id.sio_brush));
        assertTrue(picked(activity, R.id.sio_frame_line));

        tap(activity, canvas, 60, 400);
        assertEquals(7, Configs.getPgCtrlZoneIndex());
        // Type 1 and unit 1 are the values that sio_mosaic_rect and sio_mosaic_item_honey set, as
        // MosaicToolTest asserts.
        assertEquals(1, Configs.getMosaicType());
        assertEquals(1, Configs.getMosaicUnit());
        assertTrue(picked(activity, R.id.sio_mosaic) && !picked(activity, R.id.sio_frame));
        assertTrue(picked(activity, R.id.sio_mosaic_rect) && picked(activity, R.id.sio_mosaic_item_honey));

        View playground = activity.findViewById(R.id.sdv_playground);
        // The magnifier was added at the playground's centre, and a point 40 px left of the centre
        // still hits it.
        tap(activity, canvas, playground.getWidth() / 2f - 40, playground.getHeight() / 2f);
        assertEquals(8, Configs.getPgCtrlZoneIndex());
        assertEquals(5f, Configs.getMagnifierScale(), 0);
        assertTrue(picked(activity, R.id.sio_magnifier) && !picked(activity, R.id.sio_mosaic));
    }

    /**
     * Parses the newest history entry as JSON and returns the vertices of element 0 in its
     * paintElementList; it throws if the history is empty. The mosaic checks below read the newer
     * stroke at index 0, so the list puts the newest element first.
     */
    private static JsonArray storedVertices() {
        List<String> history = Configs.getPgPoolData();
        JsonObject last = JsonParser.parseString(history.get(history.size() - 1)).getAsJsonObject();
        return last.getAsJsonArray("paintElementList").get(0).getAsJsonObject().getAsJsonArray("vertices");
    }

    private static void assertVertex(JsonArray vertices, int i, float x, float y) {
        // Each coordinate is checked within 0.01.
        assertEquals(x, vertices.get(i).getAsJsonObject().get("x").getAsFloat(), 0.01);
        assertEquals(y, vertices.get(i).getAsJsonObject().get("y").getAsFloat(), 0.01);
    }

    @Test
    public void dragMovesTheSelectionItsHandleReshapesItPinchZooms() throws Exception {
        MainActivity activity = Screens.startMain();
        DoodleCanvasView canvas = activity.findViewById(R.id.dcv_canvas);
        canvas.setBackgroundBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // Ids from 23 on fill the hit map's 5-bit blue field above 18, where a colour with its low
        // bits zero is rounded to the id below.
        Class<?> element = Class.forName("com.velsadex.slib.widget.doodleview.SPaintElement");
        // The counter is set before anything is drawn, so the rectangle's id falls in that range.
        ReflectionHelpers.setStaticField(element, "sIdTobe", 23);
        Screens.click(activity, R.id.sio_frame);
        drag(canvas, 40, 40, 140, 140);
        // The rectangle spans (40,40) to (140,140); the tap at (40,90) lands on its left side.
        tap(activity, canvas, 40, 90);
        assertTrue(canvas.getSelectedElementId() >= 0);

        // Moving the selection by (+30,+20) shifts both corners: (40,40) becomes (70,60) and
        // (140,140) becomes (170,160).
        drag(canvas, 40, 90, 70, 110);
        JsonArray vertices = storedVertices();
        assertVertex(vertices, 0, 70, 60);
        assertVertex(vertices, 1, 170, 160);

        // the end handle resizes: only the end corner moves
        drag(canvas, 170, 160, 220, 230);
        vertices = storedVertices();
        assertVertex(vertices, 0, 70, 60);
        assertVertex(vertices, 1, 220, 230);

        // a mosaic stroke's handle sits on its last point and drags that point alone
        Screens.click(activity, R.id.sio_mosaic);
        drag(canvas, 40, 300, 240, 300);
        tap(activity, canvas, 140, 300);
        // The stroke from (40,300) to (240,300) was drawn in four steps, so its second point sits
        // at 40 + 200/4 = 90. Only the last point follows the handle to (260,340).
        drag(canvas, 240, 300, 260, 340);
        vertices = storedVertices();
        assertVertex(vertices, 1, 90, 300);
        assertVertex(vertices, vertices.size() - 1, 260, 340);
        // Still two elements, because the handle drags reshaped elements and added none.
        assertEquals(2, canvas.getPaintInfoList().size());

        // two fingers spreading from 100 to 150 px apart zoom the canvas 1.5 times
        View playground = activity.findViewById(R.id.sdv_playground);
        // Pointer index 1 is shifted into the action's index bits, so the second finger goes down
        // and up as pointer 1.
        int down2 = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int up2 = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch(canvas, MotionEvent.ACTION_DOWN, 1, 100, 400);
        touch(canvas, down2, 2, 100, 400, 200, 400);
        touch(canvas, MotionEvent.ACTION_MOVE, 2, 100, 400, 200, 400);
        // The fingers go from 100..200 to 80..230, so their distance grows from 100 to 150 and the
        // scale is 150/100 = 1.5.
        touch(canvas, MotionEvent.ACTION_MOVE, 2, 80, 400, 230, 400);
        touch(canvas, up2, 2, 80, 400, 230, 400);
        touch(canvas, MotionEvent.ACTION_UP, 1, 80, 400);
        Screens.idle(1000);
        assertEquals(1.5f, playground.getScaleX(), 0.001);
        assertEquals(1.5f, Configs.getPgScale(), 0.001);
        assertEquals(2, canvas.getPaintInfoList().size());
    }

    @Test
    public void deletingTheSelectedElementFromTheLayersLeavesNoneSelected() throws Exception {
        MainActivity activity = Screens.startMain();
        DoodleCanvasView canvas = activity.findViewById(R.id.dcv_canvas);
        Screens.click(activity, R.id.sio_frame);
        // Two rectangles, which give the layer list two rows.
        drag(canvas, 40, 40, 140, 140);
        drag(canvas, 40, 200, 140, 300);

        // Brought to the front from the layer list, the first rectangle is selected and on top.
        Screens.click(activity, R.id.sib_layer);
        RecyclerView layers = activity.findViewById(R.id.srv_layer_list);
        layers.getChildAt(1).findViewById(R.id.sib_layer_top).performClick();
        // The idle lets the click's posted updates reach the list and the canvas.
        Screens.idle(100);
        assertTrue(canvas.getSelectedElementId() >= 0);
        // After the move, row 0 holds the rectangle just brought to the front, which is the
        // selected one. Deleting it must drop it and clear the selection.
        layers.getChildAt(0).findViewById(R.id.sib_layer_del).performClick();
        Screens.idle(100);
        assertEquals(1, canvas.getPaintInfoList().size());
        assertEquals(-1, canvas.getSelectedElementId());
    }

    /** A text box drawn with a frame after each event, as the screen draws them, then typed in. */
    private static void text(MainActivity activity, View canvas, float x0, float y0, float x1, float y1, String text) {
        // Down at the first corner, then move and up at the second; each event is followed by a 20
        // ms idle and a canvas frame.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            Screens.touch(canvas, actions[i], i == 0 ? x0 : x1, i == 0 ? y0 : y1);
            Screens.idle(20);
            Screens.drawFrame(canvas);
        }
        type(activity, text);
    }

    private static void type(MainActivity activity, String text) {
        STextEditor editor = activity.findViewById(R.id.ste_input);
        // The text is committed by the Done editor action, as a keyboard would do, and the idle
        // lets the result reach the canvas.
        editor.setText(text);
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Screens.idle(100);
    }

    @Test
    public void textDrawsAllItsLinesAfterSmallerTextAndEmptyingTheSelectedOneSelectsNone() throws Exception {
        MainActivity activity = Screens.startMain();
        DoodleCanvasView canvas = activity.findViewById(R.id.dcv_canvas);
        Screens.click(activity, R.id.sio_text);
        SeekBar size = activity.findViewById(R.id.ssd_level_bar).findViewById(R.id.slib_sb_level_sel);
        // The first text is made at slider 0 and the second at slider 100, so the larger text is
        // drawn after the smaller one.
        size.setProgress(0);
        text(activity, canvas, 20, 20, 250, 90, "a");
        size.setProgress(100);
        text(activity, canvas, 20, 100, 300, 330, "Hi\nHo");
        assertEquals(2, canvas.getPaintInfoList().size());

        // Drawn after 14 dp text, the 50 dp text still has its own 10 dp leading: its second line
        // lies between 65 and 110 dp below the text's top, and is drawn in other colours than the
        // empty canvas beside it.
        Bitmap frame = Screens.drawFrame(canvas);
        // The top of the second box is y = 100 plus 8.5 dp; the band scanned runs from 65 to 110
        // dp below it, over columns 30 to 199.
        float top = 100 + SScreen.dpToPx(8.5f);
        // (310,5) lies outside both text boxes, so it gives the colour of the empty canvas.
        int blank = frame.getPixel(310, 5);
        int inked = 0;
        for (int y = (int) (top + SScreen.dpToPx(65)); y < top + SScreen.dpToPx(110); y++)
            for (int x = 30; x < 200; x++)
                if (frame.getPixel(x, y) != blank) inked++;
        // More than 50 pixels that differ from the empty canvas show that the second line was
        // drawn.
        assertTrue(inked > 50);

        // A tap selects the text, another opens its editor; emptying it deletes the text.
        tap(activity, canvas, 60, 160);
        tap(activity, canvas, 60, 160);
        type(activity, "");
        // Only the "a" text is left.
        assertEquals(1, canvas.getPaintInfoList().size());
        assertEquals(-1, canvas.getSelectedElementId());
    }
}
