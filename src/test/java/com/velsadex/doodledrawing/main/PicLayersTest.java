/*
 * Robolectric tests of the layer list and the page's element limit. Each test draws brush elements
 * with raw touch events, then opens the list with the layer button. It checks row names, counters,
 * the canvas's element and display-order lists, the toasts that warn as the page fills, and which
 * image the layer button shows. Layer names come from static numbering in LayerNumbering, so
 * start() resets that numbering before any drawing.
 */
package com.velsadex.doodledrawing.main;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.doodledrawing.R;
import com.velsadex.doodledrawing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The layer list (PicLayersView), the element limit's toasts and the layer button's image. */
@RunWith(RobolectricTestRunner.class)
public class PicLayersTest {
    private MainActivity start() throws Exception {
        MainActivity a = Screens.startMain();
        // Numbering state is static and outlives a single test, so it is reset here so that names
        // begin at Brush 1 in each test.
        LayerNumbering.idToNumber = new SparseIntArray();
        // typeCounters is private, so reflection reaches it and fills every counter with 1.
        Field f = LayerNumbering.class.getDeclaredField("typeCounters");
        f.setAccessible(true);
        Arrays.fill((int[]) f.get(null), 1);
        return a;
    }

    private static void stroke(View v, float x, float y) {
        // One down time is shared by all events, which are 10 ms apart; the gesture moves four
        // times by 8 and 3 px and ends 40 and 15 px from its start.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + i * 8, y + i * 3, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + 40, y + 15, 0));
    }

    /**
     * Joins the names of the visible rows from top to bottom, each followed by a semicolon.
     */
    private static String rows(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            sb.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_layer_name)).getText()).append(';');
        return sb.toString();
    }

    private static int image(MainActivity a, int id) {
        // Returns the resource id that the button's drawable was created from.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listDeletesBringsToFrontAndDeletesAll() throws Exception {
        MainActivity a = start();
        DoodleCanvasView canvas = a.findViewById(R.id.dcv_canvas);
        PicLayersView layers = a.findViewById(R.id.lay_pic_layers);
        Screens.click(a, R.id.sib_layer);
        // With no elements, the layer button only shows a toast and the list stays hidden.
        assertEquals(a.getString(R.string.no_layer), ShadowToast.getTextOfLatestToast());
        assertFalse(layers.isShown());

        for (int i = 0; i < 3; i++) stroke(canvas, 40, 40 + i * 100);
        Screens.click(a, R.id.sib_layer);
        assertEquals(View.VISIBLE, layers.getVisibility());
        RecyclerView list = layers.findViewById(R.id.srv_layer_list);
        assertEquals("3/50", ((TextView) layers.findViewById(R.id.tv_layers_num)).getText().toString());
        // Rows list the newest element first.
        assertEquals("Brush 3;Brush 2;Brush 1;", rows(list));

        // Deleting row 1 removes Brush 2 from both the list and the canvas.
        list.getChildAt(1).findViewById(R.id.sib_layer_del).performClick();
        Screens.idle(100);
        assertEquals("Brush 3;Brush 1;", rows(list));
        assertEquals(2, canvas.getPaintInfoList().size());
        list.getChildAt(1).findViewById(R.id.sib_layer_top).performClick();
        Screens.idle(100);
        assertEquals("Brush 1;Brush 3;", rows(list));
        // Bringing Brush 1 to the front moves it to the top row, and the display ids read 1 then
        // 3.
        assertEquals(Arrays.asList(1, 3), canvas.getPaintDisplayIdList());

        // One undo brings the deleted element back.
        Screens.click(a, R.id.sib_undo);
        assertEquals(3, canvas.getPaintInfoList().size());
        Screens.click(a, R.id.sib_redo);
        assertEquals(2, canvas.getPaintInfoList().size());

        layers.findViewById(R.id.sib_layers_del).performClick();
        // Delete-all asks first: the confirm button shows, and only its click clears the canvas.
        assertEquals(View.VISIBLE, layers.findViewById(R.id.stb_layers_del_confirm).getVisibility());
        layers.findViewById(R.id.stb_layers_del_confirm).performClick();
        Screens.idle(100);
        assertEquals(0, canvas.getPaintInfoList().size());
        assertFalse(layers.isShown());
        assertEquals(View.GONE, layers.getVisibility());
        // With the page empty, the list hides and the layer button is disabled.
        assertFalse(a.findViewById(R.id.sib_layer).isEnabled());
    }

    @Test
    public void spaceToastsAndLayerButtonImage() throws Exception {
        MainActivity a = start();
        DoodleCanvasView canvas = a.findViewById(R.id.dcv_canvas);
        // 44 strokes are drawn in a grid of five 60 px columns and 45 px rows, and no toast
        // appears yet.
        for (int i = 0; i < 44; i++) stroke(canvas, 10 + (i % 5) * 60, 10 + (i / 5) * 45);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(R.drawable.btn_layer, image(a, R.id.sib_layer));

        stroke(canvas, 260, 370);
        // The 45th element of the 50 limit leaves 50 - 45 = 5, which brings the first warning and
        // a different button image.
        assertEquals("Page almost full: room for only 5 more elements", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.btn_layer_y, image(a, R.id.sib_layer));
        for (int i = 0; i < 3; i++) stroke(canvas, 10 + i * 60, 415);
        // After 48 elements, 50 - 48 = 2 are left.
        assertEquals("Page almost full: room for only 2 more elements", ShadowToast.getTextOfLatestToast());

        stroke(canvas, 190, 415);
        stroke(canvas, 250, 415);
        assertEquals(50, canvas.getPaintInfoList().size());
        // The 50th element fills the page: the no-space toast appears and the button shows a third
        // image.
        assertEquals(a.getString(R.string.no_space), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.btn_layer_r, image(a, R.id.sib_layer));
        stroke(canvas, 100, 440);
        // A stroke on a full page adds nothing.
        assertEquals(50, canvas.getPaintInfoList().size());

        Screens.click(a, R.id.sib_layer);
        PicLayersView layers = a.findViewById(R.id.lay_pic_layers);
        assertEquals("50/50", ((TextView) layers.findViewById(R.id.tv_layers_num)).getText().toString());
        layers.hideLayers();

        // Six undos bring the count back to 44 and the button image back to btn_layer, and they
        // cancel the last toast.
        for (int i = 0; i < 6; i++) Screens.click(a, R.id.sib_undo);
        assertEquals(44, canvas.getPaintInfoList().size());
        assertEquals(R.drawable.btn_layer, image(a, R.id.sib_layer));
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
    }
}
