/*
 * Covers the playground colour bar: a tap picks a colour that the next stroke uses. A tap past the
 * last column opens the palette window, where a colour picked on the palette view can replace one
 * slot of the bar. The replaced set and the picked index are stored and come back on the next
 * activity start, and the back key closes the window without losing a replacement. tap is
 * package-private and shared with BackgroundColorToolTest, and both rely on the same pixel
 * geometry.
 */
package com.velsadex.doodledrawing.main.controllers;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.velsadex.doodledrawing.Configs;
import com.velsadex.doodledrawing.R;
import com.velsadex.doodledrawing.Screens;
import com.velsadex.doodledrawing.main.DoodleCanvasView;
import com.velsadex.doodledrawing.main.MainActivity;
import com.velsadex.slib.widget.SColorBar;
import com.velsadex.slib.widget.palettewindow.SPaletteView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: the playground colour bar, its palette window and what both leave for the next start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorBarTest {
    // Bar geometry at the test screen's density: the handle reserves 24 px before the first
    // column, columns are 25 px long.
    private static float column(int index) {
        // Returns the centre of a column; for example, column(6) = 24 + 150 + 12 = 186.
        return 24 + index * 25 + 12;
    }

    static void tap(View v, float x, float y) {
        Screens.touch(v, MotionEvent.ACTION_DOWN, x, y);
        Screens.touch(v, MotionEvent.ACTION_UP, x, y);
        // The 300 ms idle lets the bar's posted click handling and any popup finish before the
        // next assertion.
        Screens.idle(300);
    }

    @Test
    public void pickAppliesToBrushAndEditedSetIsRestoredNextStart() throws Exception {
        MainActivity activity = Screens.startMain();
        SColorBar bar = activity.findViewById(R.id.scb_pg_color_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        int[] colors = bar.getColors();
        // The bar starts with column 4 picked.
        assertEquals(4, bar.getIndex());

        // Column 3 lies just above the handle of column 4: a tap there picks it, it is not taken
        // for a tap on the handle.
        tap(bar, 20, 24 + 3 * 25 + 6);
        assertEquals(colors[3], Configs.getPgColor());
        tap(bar, 20, column(6));
        assertEquals(colors[6], Configs.getPgColor());

        DoodleCanvasView canvas = activity.findViewById(R.id.dcv_canvas);
        Screens.drag(canvas, 60, 100, 160, 200, 5);
        assertEquals(1, canvas.getPaintInfoList().size());
        // The stroke drawn after the pick carries the colour of column 6.
        assertEquals(colors[6], canvas.getPaintInfoList().get(0).color);

        // The palette button below the last column opens the palette window.
        tap(bar, 20, column(9) + 13 + 5 + 10);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View window = popup.getContentView();
        SPaletteView palette = window.findViewById(com.velsadex.slib.R.id.slib_pw_spv_palette);
        SColorBar slots = window.findViewById(com.velsadex.slib.R.id.slib_pw_scb_color_bar);
        assertArrayEquals(colors, slots.getColors());
        // A tap 40 px right of the palette centre picks a colour that must differ from slot 2, so
        // the replacement is visible in the arrays.
        tap(palette, palette.getWidth() / 2f + 40, palette.getHeight() / 2f);
        int source = palette.getColor();
        assertNotEquals(colors[2], source);
        tap(slots, column(2), slots.getHeight() / 2f);
        assertEquals(2, slots.getIndex());
        // Replace writes the palette colour into the selected slot 2, and close applies the set to
        // the bar.
        window.findViewById(com.velsadex.slib.R.id.slib_pw_sib_replace).performClick();
        window.findViewById(com.velsadex.slib.R.id.slib_pw_sib_close).performClick();
        Screens.idle(300);

        int[] edited = colors.clone();
        edited[2] = source;
        assertArrayEquals(edited, bar.getColors());
        // The same edited set is stored in Configs, which is where the next start reads it from.
        assertArrayEquals(edited, Configs.getPgColorBarColors(16));

        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.idle(500);
        SColorBar restored = next.findViewById(R.id.scb_pg_color_bar);
        assertArrayEquals(edited, restored.getColors());
        // The restored bar also keeps column 6, the last colour picked before the edit.
        assertEquals(6, restored.getIndex());
    }

    @Test
    public void backKeyClosesThePaletteWindowAndKeepsItsReplacement() throws Exception {
        MainActivity activity = Screens.startMain();
        SColorBar bar = activity.findViewById(R.id.scb_pg_color_bar);
        int[] edited = bar.getColors();
        tap(bar, 20, column(9) + 13 + 5 + 10);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View window = popup.getContentView();
        SPaletteView palette = window.findViewById(com.velsadex.slib.R.id.slib_pw_spv_palette);
        tap(palette, palette.getWidth() / 2f + 40, palette.getHeight() / 2f);
        // No slot was chosen in the window, so replace lands on the last slot.
        edited[edited.length - 1] = palette.getColor();
        window.findViewById(com.velsadex.slib.R.id.slib_pw_sib_replace).performClick();

        // A full down and up of the back key sent to the popup's root view closes the window.
        window.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Screens.idle(300);
        assertFalse(popup.isShowing());
        // The replacement made before closing stays in the bar.
        assertArrayEquals(edited, bar.getColors());
    }
}
