/*
 * Gives each drawn element a short display number, counted separately per painter type from 1 to
 * 99 and then wrapping back to 1. The counters and the element-to-number map are loaded from
 * Configs once, when the class is first used. Every change to either is written back right away,
 * so numbers survive restarts.
 */
package com.velsadex.doodledrawing.main;

import android.util.SparseIntArray;

import com.velsadex.doodledrawing.Configs;
import com.velsadex.slib.widget.doodleview.SDoodlePaint.PainterType;

import java.util.List;

class LayerNumbering {
    /**
     * Next number to hand out for each type, indexed by PainterType ordinal.
     */
    private static int[] typeCounters = new int[]{
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    static SparseIntArray idToNumber;

    static {
        List<Integer> seeds = Configs.getDisplayIdSeeds();
        for (int i = 0; i < typeCounters.length; i++) {
            // Stored seeds replace only as many counters as exist; missing entries stay at 1 and
            // extra seeds are ignored.
            if (i < seeds.size()) typeCounters[i] = seeds.get(i);
        }

        idToNumber = Configs.getElementDisplayIdList();
    }

    static int assignNumber(int elementId, PainterType type) {
        // 0 means the element has no number yet, since assigned numbers start at 1.
        int number = idToNumber.get(elementId, 0);
        if (number == 0) {
            // Per-type counters run from 1 to 99 and then wrap around
            number = typeCounters[type.ordinal()];
            typeCounters[type.ordinal()] += 1;
            // Example: a counter at 99 hands out 99 and resets to 1.
            if (typeCounters[type.ordinal()] > 99) typeCounters[type.ordinal()] = 1;
            Configs.setDisplayIdSeeds(typeCounters);

            idToNumber.append(elementId, number);
            Configs.setElementDisplayIdList(idToNumber);
        }
        return number;
    }

    static void releaseNumber(PainterType type, int id) {
        int number = idToNumber.get(id, 0);
        if (number > 0) {
            idToNumber.delete(id);
            Configs.setElementDisplayIdList(idToNumber);

            // Reuse the number if it was the most recently assigned one
            if ((number == (typeCounters[type.ordinal()] - 1)) ||
                ((number == 99) && (typeCounters[type.ordinal()] == 1))) {
                // Rolls the counter back so the released number is handed out next. For example, a
                // counter at 5 and a released 4 makes the counter 4, and releasing 99 after the
                // counter has wrapped to 1 makes it 99. Any other released number is not reused.
                typeCounters[type.ordinal()] = number;
                Configs.setDisplayIdSeeds(typeCounters);
            }
        }
    }
}
