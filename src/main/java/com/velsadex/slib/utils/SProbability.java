/*
 * Random choices: a static percentage test and a weighted pick of an index from a list of integer
 * weights, both drawing from one shared Random.
 */
package com.velsadex.slib.utils;

import java.util.List;
import java.util.Random;

public class SProbability {
    private static final String TAG = "SProbability";
    private static final boolean DEBUG = false;

    private static final Random sRandom = new Random();

    private List<Integer> mMembers;

    public SProbability(List<Integer> members) {
        mMembers = members;
    }

    /**
     * Takes a random number mod 100 and hits when it is below probability. So 0 never hits and
     * 100 always does.
     */
    public static boolean hit(int probability) {
        if (probability < 0 || probability > 100) {
            throw new IllegalArgumentException("Illegal argument of probability. [0, 100]");
        }
        long random = sRandom.nextInt(Integer.MAX_VALUE);
        long samples = 100;
        long result = random % samples;
        if (result < probability) {
            return true;
        }
        return false;
    }

    /**
     * Picks index i with chance weight_i / total by subtracting weights from a random value in [0,
     * total); weights 1 and 3 give index 0 for 0 and index 1 for 1–3. Fewer than two members or a
     * total of 0 or less gives 0.
     */
    public int elect() {
        long total = 0;
        if (mMembers == null || mMembers.size() <= 1) {
            return 0;
        }

        long random = sRandom.nextInt(Integer.MAX_VALUE);
        for (Integer member : mMembers) total += member;

        if (total <= 0) {
            return 0;
        }
        random %= total;
        for (int i = 0; i < mMembers.size(); i++) {
            random -= mMembers.get(i);
            if (random < 0) return i;
        }
        return 0;
    }
}
