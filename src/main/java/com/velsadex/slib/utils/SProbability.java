package com.velsadex.slib.utils;

import java.util.List;

public class SProbability {
    private static final String TAG = "SProbability";
    private static final boolean DEBUG = false;

    private List<Integer> mMembers;

    public SProbability(List<Integer> members) {
        mMembers = members;
    }

    /**
     * Takes the current millisecond count mod 100 and hits when it is below probability. So 0
     * never hits and 100 always does.
     */
    public static boolean hit(int probability) {
        if (probability < 0 || probability > 100) {
            throw new IllegalArgumentException("Illegal argument of probability. [0, 100]");
        }
        long random = System.currentTimeMillis();
        long samples = 100;
        long result = random % samples;
        if (result < probability) {
            return true;
        }
        return false;
    }

    /**
     * Picks an index with chance proportional to its weight. With weights 1 and 3, remainder 0
     * gives index 0 and 1..3 give index 1. Returns 0 for null, fewer than two members, or a total
     * that is not positive.
     */
    public int elect() {
        long total = 0;
        if (mMembers == null || mMembers.size() <= 1) {
            return 0;
        }

        long random = System.currentTimeMillis();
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
