/*
 * Loads a fixed set of raw notification sounds into one shared static SoundPool and plays them by
 * SOUND_ID index. load() must run first, and it does nothing once the pool exists, so calling
 * release() is the only way to load a different set of sounds. play() uses the sample IDs that
 * load() stored at the same index, so sounds that were never loaded are skipped without any error.
 */
package com.velsadex.slib.media;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.velsadex.slib.R;

import java.util.ArrayList;
import java.util.List;

public class SNotifySounds {
    private static final String TAG = "SNotifySounds";
    private static final boolean DEBUG = false;

    public static final int SOUND_ID_ADORABLE = 0;
    public static final int SOUND_ID_CRASH = 1;
    public static final int SOUND_ID_DRIP = 2;
    public static final int SOUND_ID_FRESH = 3;
    public static final int SOUND_ID_GRASS = 4;
    public static final int SOUND_ID_ICE = 5;
    public static final int SOUND_ID_LIVELY = 6;
    public static final int SOUND_ID_LOVELY = 7;
    public static final int SOUND_ID_NATURE = 8;
    public static final int SOUND_ID_OCEAN = 9;
    public static final int SOUND_ID_OH_OH = 10;
    public static final int SOUND_ID_PAPAW = 11;
    public static final int SOUND_ID_RAIN = 12;
    public static final int SOUND_ID_RAINDROPS = 13;
    public static final int SOUND_ID_RAT_A_TAT = 14;
    public static final int SOUND_ID_SANDCASTLE = 15;
    public static final int SOUND_ID_STREAM = 16;
    public static final int SOUND_ID_WIND_BELL = 17;
    public static final int SOUND_ID_MAX = 18;

    /**
     * Ordered to match the SOUND_ID constants, because the array index is the sound id.
     */
    private static final int[] NOTIFY_SOUNDS = {
            R.raw.adorable,
            R.raw.crash,
            R.raw.drip,
            R.raw.fresh,
            R.raw.grass,
            R.raw.ice,
            R.raw.lively,
            R.raw.lovely,
            R.raw.nature,
            R.raw.ocean,
            R.raw.ohoh,
            R.raw.papaw,
            R.raw.rain,
            R.raw.raindrops,
            R.raw.rat_a_tat,
            R.raw.sandcastle,
            R.raw.stream,
            R.raw.windbell,
    };

    private static SoundPool sSoundPool;
    /**
     * Holds the pool's sample ID for each sound id. A slot that stays 0 means the sound was not
     * loaded.
     */
    private static int[] sArrSoundId = new int[SOUND_ID_MAX];

    public static void load(Context context) {
        load(context, null);
    }

    /**
     * A null or empty id list loads all SOUND_ID_MAX sounds. The number of ids in the list also
     * sets the pool's stream limit, so a longer list allows more sounds to play at once.
     */
    public static void load(Context context, final int[] idsToLoad) {
        if (sSoundPool == null) {
            List<Integer> remain = new ArrayList<>();
            if ((idsToLoad == null) || (idsToLoad.length == 0)) {
                for (int i = 0; i < SOUND_ID_MAX; i++)  remain.add(i);
            } else {
                for (int ii : idsToLoad)    remain.add(ii);
            }
            // AudioAttributes and SoundPool.Builder exist only from Lollipop on, so older releases
            // use the deprecated constructor on the notification stream.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes attr = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
                sSoundPool = new SoundPool.Builder()
                        .setMaxStreams(remain.size())
                        .setAudioAttributes(attr)
                        .build();
            } else {
                sSoundPool = new SoundPool(remain.size(), AudioManager.STREAM_NOTIFICATION, 0);
            }
            int sndIdx = 0;
            // All indices are walked so every slot is written. For example, load(ctx, new
            // int[]{SOUND_ID_DRIP, SOUND_ID_RAIN}) fills slots 2 and 12 with sample IDs, and every
            // other slot gets 0.
            for (int i = 0; i < SOUND_ID_MAX; i++) {
                if (remain.contains(i)) {
                    sArrSoundId[sndIdx++] = sSoundPool.load(context, NOTIFY_SOUNDS[i], 1);
                } else {
                    sArrSoundId[sndIdx++] = 0;
                }
            }

            sSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                }
            });
        }
    }

    public static void play(int id) {
        // Out-of-range ids throw, but a valid id before load() or after release() returns quietly.
        if ((id < 0) || (id >= SOUND_ID_MAX)) {
            throw new IllegalArgumentException("[play] id is out of bounds (" + id + "/" + SOUND_ID_MAX + ")");
        }
        if (sSoundPool == null) return;
        // Passed as the left volume: both channels play at full volume, with priority 0, no loop
        // and normal rate.
        float leftVolume = 1f;
        // Skips ids that were left out of load(), so play(SOUND_ID_ICE) after the example above
        // does nothing.
        if (sArrSoundId[id] != 0) {
            sSoundPool.play(sArrSoundId[id], leftVolume, 1f, 0, 0, 1f);
        }
    }

    public static void release() {
        sSoundPool.release();
        sSoundPool = null;
    }
}
