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

/** Job 8: the magnifier tool of the front panel (MagnifierController). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagnifierToolTest {
    @Test
    public void newButtonAddsMagnifierWithSliderScaleOverBackground() throws Exception {
        MainActivity activity = Screens.startMain();
        DoodleCanvasView canvas = activity.findViewById(R.id.dcv_canvas);
        View playground = activity.findViewById(R.id.sdv_playground);
        Screens.click(activity, R.id.sio_magnifier);
        assertEquals(8, Configs.getPgCtrlZoneIndex());

        // nothing to magnify without a background picture
        Screens.click(activity, R.id.sib_magnifier_new);
        assertEquals(0, canvas.getPaintInfoList().size());

        // a background as large as the view whose red grows to the right
        Bitmap bg = Bitmap.createBitmap(playground.getWidth(), playground.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < bg.getWidth(); x++)
            for (int y = 0; y < bg.getHeight(); y++) bg.setPixel(x, y, Color.rgb(x * 255 / bg.getWidth(), 0, 128));
        canvas.setBackgroundBitmap(bg);
        ((SeekBar) activity.findViewById(R.id.slib_sb_level_sel)).setProgress(100);
        assertEquals(6f, Configs.getMagnifierScale(), 0);
        Screens.click(activity, R.id.sib_magnifier_new);
        assertEquals(1, canvas.getPaintInfoList().size());
        SDoodlePaint magnifier = canvas.getPaintInfoList().get(0);
        assertEquals(PainterType.MAGNIFIER, magnifier.type);
        assertEquals(6f, magnifier.size, 0);

        // the lens sits in the middle and shows the picture 6 times larger: 30px right of its
        // centre lies what is 5px right of it; drawing it keeps its stroke
        Bitmap shown = Screens.drawFrame(playground);
        int cx = playground.getWidth() / 2, cy = playground.getHeight() / 2;
        assertEquals(Color.red(bg.getPixel(cx + 5, cy)), Color.red(shown.getPixel(cx + 30, cy)), 3);
        assertEquals(1.5f, canvas.getPaintInfoList().get(0).stroke, 0);
    }
}
