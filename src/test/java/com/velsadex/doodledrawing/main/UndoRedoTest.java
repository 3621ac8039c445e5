/*
 * Drives the undo and redo buttons through strokes on the canvas and checks both the element list
 * and each button's enabled state. The playground and background tabs each keep their own history:
 * the background tab is reached through the front menu and the hotspot button, and it uses the
 * r-prefixed pair of buttons. History is capped at 20 snapshots, and a new stroke after an undo
 * drops the redo steps. Starting with no stored history must still give a working one.
 */
package com.velsadex.doodledrawing.main;

import android.view.View;

import com.velsadex.doodledrawing.Configs;
import com.velsadex.doodledrawing.R;
import com.velsadex.doodledrawing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Undo and redo: the canvas history per tab, its 20-entry cap and the buttons' states. */
@RunWith(RobolectricTestRunner.class)
public class UndoRedoTest {
    private static void stroke(View v, float x, float y) {
        // Each stroke moves 50 px right and 20 px down in five steps, so strokes placed far enough
        // apart do not overlap.
        Screens.drag(v, x, y, x + 50, y + 20, 5, 10);
    }

    private static boolean enabled(MainActivity a, int id) {
        return a.findViewById(id).isEnabled();
    }

    @Test
    public void undoRedoOnPlaygroundTab() throws Exception {
        MainActivity a = Screens.startMain();
        DoodleCanvasView canvas = a.findViewById(R.id.dcv_canvas);
        // Before any stroke there is nothing to undo.
        assertFalse(enabled(a, R.id.sib_undo));
        stroke(canvas, 40, 40);
        stroke(canvas, 40, 140);
        assertEquals(2, canvas.getPaintInfoList().size());
        assertTrue(enabled(a, R.id.sib_undo));
        assertFalse(enabled(a, R.id.sib_redo));

        Screens.click(a, R.id.sib_undo);
        assertEquals(1, canvas.getPaintInfoList().size());
        assertTrue(enabled(a, R.id.sib_undo));
        assertTrue(enabled(a, R.id.sib_redo));
        Screens.click(a, R.id.sib_undo);
        assertEquals(0, canvas.getPaintInfoList().size());
        assertFalse(enabled(a, R.id.sib_undo));

        Screens.click(a, R.id.sib_redo);
        Screens.click(a, R.id.sib_redo);
        assertEquals(2, canvas.getPaintInfoList().size());
        // After both redos the history is back at its newest snapshot, so redo is disabled.
        assertFalse(enabled(a, R.id.sib_redo));

        // A new stroke after an undo drops the redo state.
        Screens.click(a, R.id.sib_undo);
        stroke(canvas, 40, 240);
        assertFalse(enabled(a, R.id.sib_redo));
        // The canvas-level redo also returns false, and the list keeps the two elements: the one
        // left after the undo plus the new stroke.
        assertFalse(canvas.redo());
        assertEquals(2, canvas.getPaintInfoList().size());
    }

    @Test
    public void historyKeepsTwentyEntries() throws Exception {
        MainActivity a = Screens.startMain();
        DoodleCanvasView canvas = a.findViewById(R.id.dcv_canvas);
        // Lays 24 strokes out in four columns 70 px apart and six rows 60 px apart.
        for (int i = 0; i < 24; i++) stroke(canvas, 10 + (i % 4) * 70, 10 + (i / 4) * 60);
        assertEquals(24, canvas.getPaintInfoList().size());
        int undos = 0;
        // The 30-click limit stops the loop if the undo button never turns disabled.
        while (enabled(a, R.id.sib_undo) && undos < 30) {
            Screens.click(a, R.id.sib_undo);
            undos++;
        }
        // 20 snapshots: the newest and 19 steps back, the oldest kept being after stroke 5.
        assertEquals(19, undos);
        assertEquals(5, canvas.getPaintInfoList().size());
        // One redo after the oldest snapshot reaches the state after stroke 6.
        Screens.click(a, R.id.sib_redo);
        assertEquals(6, canvas.getPaintInfoList().size());
    }

    @Test
    public void reverseButtonsUndoTheBackgroundTab() throws Exception {
        MainActivity a = Screens.startMain();
        DoodleCanvasView canvas = a.findViewById(R.id.dcv_canvas);
        stroke(canvas, 40, 40);
        Screens.click(a, R.id.sib_front_menu);
        // The hotspot button opens the sub panel whose buttons act on the background tab's
        // history.
        Screens.click(a, R.id.sib_hotspot);
        assertEquals(View.VISIBLE, a.findViewById(R.id.sbb_sub_panel).getVisibility());
        assertFalse(enabled(a, R.id.sib_r_undo));

        stroke(canvas, 40, 140);
        // The list shown is the background tab's, so it holds only the new stroke, not the
        // playground stroke drawn earlier.
        assertEquals(1, canvas.getPaintInfoList().size());
        assertTrue(enabled(a, R.id.sib_r_undo));
        assertFalse(enabled(a, R.id.sib_r_redo));

        Screens.click(a, R.id.sib_r_undo);
        assertEquals(0, canvas.getPaintInfoList().size());
        assertFalse(enabled(a, R.id.sib_r_undo));
        assertTrue(enabled(a, R.id.sib_r_redo));
        Screens.click(a, R.id.sib_r_redo);
        assertEquals(1, canvas.getPaintInfoList().size());
        assertTrue(enabled(a, R.id.sib_r_undo));
        assertFalse(enabled(a, R.id.sib_r_redo));
        // The playground tab's own history is untouched.
        canvas.setCurrentTab(1);
        assertEquals(1, canvas.getPaintInfoList().size());
    }

    @Test
    public void startWithNoStoredHistoryListStartsAnEmptyOne() throws Exception {
        // Clearing the settings and setting the stored pool to null makes the activity start with
        // no saved history list.
        Screens.resetSettings();
        Configs.setPgPoolData(null);
        MainActivity a = Screens.startMain();
        DoodleCanvasView canvas = a.findViewById(R.id.dcv_canvas);
        stroke(canvas, 40, 40);
        assertEquals(1, canvas.getPaintInfoList().size());
        assertTrue(enabled(a, R.id.sib_undo));
        // One stroke on the fresh history gives two entries: the starting state and the state
        // after the stroke.
        assertEquals(2, Configs.getPgPoolData().size());
    }
}
