/*
 * Saves a 150 by 100 bitmap as a PNG file in a JUnit temporary folder, then loads it back with a
 * 100 by 100 request, expecting the result to fit the request while keeping its aspect ratio.
 */
package com.velsadex.slib.utils;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SFileManagerTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void aLoadedPictureLargerThanTheRequestIsScaledDownToFitIt() {
        String path = new File(dir.getRoot(), "pic.png").getAbsolutePath();
        Bitmap src = Bitmap.createBitmap(150, 100, Bitmap.Config.ARGB_8888);
        assertEquals(SFileManager.RES_OK, SFileManager.saveImageFile(path, src, 100, false));
        Bitmap bmp = SFileManager.loadBitmapFromFile(path, 100, 100);
        assertEquals(100, bmp.getWidth());
        // Width is the limiting side: 150 is scaled to 100, a factor of 2/3, so the height of 100
        // becomes 66.7, rounded to 67.
        assertEquals(67, bmp.getHeight());
    }
}
