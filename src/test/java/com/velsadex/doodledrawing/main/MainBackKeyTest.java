/*
 * Robolectric tests of the back key on the main screen. Each press first closes whatever layer
 * list or tool is open. Only a press with nothing left to close moves the task to the back, and it
 * does so without finishing the activity or losing drawn elements.
 */
package com.velsadex.doodledrawing.main;

import android.view.KeyEvent;
import android.view.View;

import com.velsadex.doodledrawing.Configs;
import com.velsadex.doodledrawing.R;
import com.velsadex.doodledrawing.Screens;
import com.velsadex.slib.info.SConfigsBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainBackKeyTest {
    private static void back(MainActivity main) {
        // The activity must consume the DOWN event; the UP is sent without checking the result.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Screens.idle(1000);
    }

    private static void stroke(View v) {
        // Starts a third of the way into the view so the 75 by 50 px drag stays on it.
        float x = v.getWidth() / 3f, y = v.getHeight() / 3f;
        Screens.drag(v, x, y, x + 75, y + 50, 5, 20);
        Screens.idle(500);
    }

    @Test
    public void backClosesLayersThenPlaygroundToolLetsTaskMoveBack() throws Exception {
        MainActivity main = Screens.startMain();
        DoodleCanvasView canvas = main.findViewById(R.id.dcv_canvas);
        stroke(canvas);
        assertEquals(1, canvas.getPaintInfoList().size());
        Screens.click(main, R.id.sib_layer);
        PicLayersView layers = main.findViewById(R.id.lay_pic_layers);
        assertTrue(layers.isShown());
        back(main);
        assertFalse(layers.isShown());
        assertEquals(View.GONE, layers.getVisibility());
        // Closing the layer list uses up this press, so the task is not moved back.
        assertFalse(shadowOf(main).isTaskMovedToBack());

        back(main);
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
        assertEquals(1, canvas.getPaintInfoList().size());
    }

    @Test
    public void backCancelsBackgroundToolThenMovesTaskBack() throws Exception {
        Screens.resetSettings();
        Screens.grantPermissions();
        SConfigsBase.setGuideStepId(-1);
        Configs.setInPgCtrlZone(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.idle(500);
        ShadowActivity shadow = shadowOf(main);
        DoodleCanvasView canvas = main.findViewById(R.id.dcv_canvas);
        View back = main.findViewById(R.id.sbb_back_panel), sub = main.findViewById(R.id.sbb_sub_panel);
        // In the back zone the canvas is disabled until a background tool opens.
        assertFalse(canvas.isEnabled());

        Screens.click(main, R.id.sib_hotspot);
        assertEquals(View.VISIBLE, sub.getVisibility());
        assertEquals(View.INVISIBLE, back.getVisibility());
        // The hotspot tool swaps the back panel for the sub panel and enables the canvas.
        assertTrue(canvas.isEnabled());
        back(main);
        // Back cancels the tool and reverses all three changes.
        assertFalse(canvas.isEnabled());
        assertEquals(View.INVISIBLE, sub.getVisibility());
        assertEquals(View.VISIBLE, back.getVisibility());
        assertFalse(shadow.isTaskMovedToBack());

        back(main);
        // With no tool left open, the next back moves the task back.
        assertTrue(shadow.isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }
}
