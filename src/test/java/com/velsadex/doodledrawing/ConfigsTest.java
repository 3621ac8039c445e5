/*
 * Checks Configs' setters against fresh settings, as each test reads back what it has just stored.
 * Out-of-range values are ignored and leave the previous value, and in-range floats are read back
 * snapped down to a step. Integer type setters keep their ranges, and the clipper frame type picks
 * the clipper ratio. Colour bars, string pools, id seeds and the id map all come back as stored,
 * with colour bars cut to the size the getter asks for.
 */
package com.velsadex.doodledrawing;

import android.util.SparseIntArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ConfigsTest {
    @Before
    public void setUp() throws Exception {
        // Clears SConfigsBase's static preferences and account, so a value set in one test cannot
        // leak into the next and every getter starts from its default.
        Screens.resetSettings();
    }

    @Test
    public void floatSettersIgnoreOutOfRangeAndSnapDownToSteps() {
        // 9 reads back as 6; then 18.5 and 1.9 are both ignored, so the value stays 6.
        Configs.setBrushLineWidth(9f);
        assertEquals(6f, Configs.getBrushLineWidth(), 0);
        Configs.setBrushLineWidth(18.5f);
        Configs.setBrushLineWidth(1.9f);
        assertEquals(6f, Configs.getBrushLineWidth(), 0);

        // From here each setting follows the same pattern: an in-range value is read back in its
        // snapped form (7.8 gives 7, 4.2 gives 4, 0.77 gives 0.75, 3.7 gives 3), then an
        // out-of-range value leaves it unchanged.
        Configs.setMosaicSize(7.8f);
        assertEquals(7f, Configs.getMosaicSize(), 0);
        Configs.setMosaicSize(31f);
        assertEquals(7f, Configs.getMosaicSize(), 0);
        Configs.setMagnifierScale(4.2f);
        assertEquals(4f, Configs.getMagnifierScale(), 0);
        Configs.setMagnifierScale(2.4f);
        assertEquals(4f, Configs.getMagnifierScale(), 0);
        Configs.setArrowSize(0.77f);
        assertEquals(0.75f, Configs.getArrowSize(), 1e-4);
        Configs.setArrowSize(1.01f);
        assertEquals(0.75f, Configs.getArrowSize(), 1e-4);
        // 25 snaps down to 22, while 50 is kept exactly; 13 is then ignored and 50 stays.
        Configs.setTextSize(25f);
        assertEquals(22f, Configs.getTextSize(), 0);
        Configs.setTextSize(50f);
        assertEquals(50f, Configs.getTextSize(), 0);
        Configs.setTextSize(13f);
        assertEquals(50f, Configs.getTextSize(), 0);
        Configs.setShapeLineWidth(3.7f);
        assertEquals(3f, Configs.getShapeLineWidth(), 0);
        Configs.setShapeLineWidth(0.5f);
        assertEquals(3f, Configs.getShapeLineWidth(), 0);
        // Neither value is accepted, so both scales keep their default of 1.
        Configs.setPgScale(3.5f);
        Configs.setBgScale(0.4f);
        assertEquals(1f, Configs.getPgScale(), 0);
        assertEquals(1f, Configs.getBgScale(), 0);
    }

    @Test
    public void typeSettersKeepTheirRangesAndClipperTypePicksRatio() {
        // With no frame type set, the ratio is 1600/900, about 1.778; type 1 gives 1.5 and type 0
        // gives 1.
        assertEquals(1600f / 900f, Configs.getClipperRatio(), 1e-6);
        Configs.setClipperFrameType(1);
        assertEquals(1.5f, Configs.getClipperRatio(), 0);
        // Both 5 and -1 are rejected, so the type stays 1.
        Configs.setClipperFrameType(5);
        Configs.setClipperFrameType(-1);
        assertEquals(1, Configs.getClipperFrameType());
        Configs.setClipperFrameType(0);
        assertEquals(1f, Configs.getClipperRatio(), 0);

        // In each pair the second value is out of range and ignored, so every getter returns the
        // first value of its pair.
        Configs.setHotspotType(2);
        Configs.setHotspotType(3);
        Configs.setMosaicType(1);
        Configs.setMosaicType(2);
        Configs.setMosaicUnit(1);
        Configs.setMosaicUnit(-1);
        Configs.setArrowType(3);
        Configs.setArrowType(4);
        Configs.setTextType(2);
        Configs.setTextType(3);
        Configs.setShapeType(3);
        Configs.setShapeType(4);
        assertEquals(Arrays.asList(2, 1, 1, 3, 2, 3), Arrays.asList(Configs.getHotspotType(), Configs.getMosaicType(),
                Configs.getMosaicUnit(), Configs.getArrowType(), Configs.getTextType(), Configs.getShapeType()));
    }

    @Test
    public void jsonListsRoundTripAndColourBarsCapAtMaxSize() {
        // Before anything is stored, and after an empty array is stored, the colour bar reads as
        // null rather than as an empty array.
        assertNull(Configs.getPgColorBarColors(16));
        Configs.setPgColorBarColors(new int[0]);
        assertNull(Configs.getPgColorBarColors(16));
        // Twenty distinct opaque colours, 0xff000000 up to 0xff000013.
        int[] twenty = new int[20];
        for (int i = 0; i < 20; i++) twenty[i] = 0xff000000 | i;
        Configs.setBgColorBarColors(twenty);
        // The getter's argument caps the length: asking for 16 or 8 returns the first 16 or 8
        // colours, while asking for 32 returns all 20, so the setter itself keeps all 20.
        assertArrayEquals(Arrays.copyOf(twenty, 16), Configs.getBgColorBarColors(16));
        Configs.setPgColorBarColors(twenty);
        assertArrayEquals(Arrays.copyOf(twenty, 8), Configs.getPgColorBarColors(8));
        assertArrayEquals(twenty, Configs.getPgColorBarColors(32));

        assertTrue(Configs.getPgPoolData().isEmpty());
        // Strings are kept as given and in order, including one that is itself JSON.
        Configs.setPgPoolData(Arrays.asList("{\"a\":1}", "b"));
        assertEquals(Arrays.asList("{\"a\":1}", "b"), Configs.getPgPoolData());

        assertTrue(Configs.getDisplayIdSeeds().isEmpty());
        Configs.setDisplayIdSeeds(new int[] {3, 0, 7});
        assertEquals(Arrays.asList(3, 0, 7), Configs.getDisplayIdSeeds());

        assertEquals(0, Configs.getElementDisplayIdList().size());
        // 42 maps to 5 and 7 maps to 1; both pairs come back, and the absent key 8 yields the
        // supplied default of -1.
        SparseIntArray ids = new SparseIntArray();
        ids.put(42, 5);
        ids.put(7, 1);
        Configs.setElementDisplayIdList(ids);
        SparseIntArray back = Configs.getElementDisplayIdList();
        assertEquals(2, back.size());
        assertEquals(5, back.get(42));
        assertEquals(1, back.get(7));
        assertEquals(-1, back.get(8, -1));
    }
}
