/*
 * Tests the static sound pool that SNotifySounds keeps: load fills it, play looks up a loaded
 * sound by its id, and release empties it. The pool is read by reflection so that its Robolectric
 * shadow can report which raw resources were played. Because the field is static, setUp releases
 * any pool an earlier test left behind; otherwise loaded sounds would carry over into the next
 * test.
 */
package com.velsadex.slib.media;

import android.app.Application;
import android.media.SoundPool;

import com.velsadex.slib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotifySoundsTest {
    /**
     * Raw resources in sound-id order: RAW[id] is the resource that id is expected to play, so
     * this order must match the SOUND_ID constants.
     */
    private static final int[] RAW = {R.raw.adorable, R.raw.crash, R.raw.drip, R.raw.fresh, R.raw.grass,
            R.raw.ice, R.raw.lively, R.raw.lovely, R.raw.nature, R.raw.ocean, R.raw.ohoh, R.raw.papaw,
            R.raw.rain, R.raw.raindrops, R.raw.rat_a_tat, R.raw.sandcastle, R.raw.stream, R.raw.windbell};

    private static SoundPool pool() {
        return ReflectionHelpers.getStaticField(SNotifySounds.class, "sSoundPool");
    }

    @Before
    public void setUp() throws Exception {
        if (pool() != null) SNotifySounds.release();
    }

    @Test
    public void eachSoundIdPlaysItsOwnRawSound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SNotifySounds.load(app);
        ShadowSoundPool shadow = shadowOf(pool());
        for (int id = 0; id < SNotifySounds.SOUND_ID_MAX; id++) {
            // Clearing the record before each play makes a count of 1 mean that this id played its
            // own resource exactly once.
            shadow.clearPlayed();
            SNotifySounds.play(id);
            assertEquals("sound " + id, 1, shadow.getResourcePlaybacks(RAW[id]).size());
        }
    }

    @Test
    public void onlyTheChosenSoundsLoadAndIdsOutOfRangeAreRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only drip and rain are loaded. Ocean is a valid id that was never loaded, so playing it
        // must play nothing; drip is loaded but never played, so it must not appear either.
        SNotifySounds.load(app, new int[]{SNotifySounds.SOUND_ID_DRIP, SNotifySounds.SOUND_ID_RAIN});
        ShadowSoundPool shadow = shadowOf(pool());
        SNotifySounds.play(SNotifySounds.SOUND_ID_RAIN);
        SNotifySounds.play(SNotifySounds.SOUND_ID_OCEAN);
        assertTrue(shadow.wasResourcePlayed(R.raw.rain));
        assertFalse(shadow.wasResourcePlayed(R.raw.ocean));
        assertFalse(shadow.wasResourcePlayed(R.raw.drip));

        // The ids -1 and SOUND_ID_MAX lie just outside the range 0 to SOUND_ID_MAX - 1 and must
        // throw IllegalArgumentException; reaching fail means the id was accepted.
        for (int bad : new int[]{-1, SNotifySounds.SOUND_ID_MAX}) {
            try {
                SNotifySounds.play(bad);
                fail("id " + bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
