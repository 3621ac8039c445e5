/*
 * Draws 1000 times in a tight loop, both from SProbability.hit(50) and from an instance with two
 * equal weights, and expects each to succeed between 400 and 600 times, that is, about half the
 * time.
 */
package com.velsadex.slib.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SProbabilityTest {
    @Test
    public void callsInQuickSuccessionDrawIndependently() {
        SProbability even = new SProbability(Arrays.asList(1, 1));
        int hits = 0, firsts = 0;
        for (int i = 0; i < 1000; i++) {
            if (SProbability.hit(50)) hits++;
            if (even.elect() == 0) firsts++;
        }
        assertTrue("hits " + hits, hits > 400 && hits < 600);
        assertTrue("firsts " + firsts, firsts > 400 && firsts < 600);
    }
}
