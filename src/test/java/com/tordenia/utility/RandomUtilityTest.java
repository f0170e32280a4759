package com.tordenia.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Shuffle play starts at a random song of the list; speeds are compared within a tolerance. */
public class RandomUtilityTest {

    @Test
    public void nextIndexPicksEverySongOfTheListAndNoOther() {
        boolean[] seen = new boolean[4];
        for (int i = 0; i < 400; i++) {
            int index = RandomUtility.nextIndex(4);
            assertTrue(index >= 0 && index < 4);
            seen[index] = true;
        }
        for (boolean s : seen) {
            assertTrue(s);
        }
        assertEquals(0, RandomUtility.nextIndex(1));
    }

    @Test
    public void speedsMatchWithinTolerance() {
        assertTrue(RandomUtility.isApproximatelyEqual(1.2000001f, 1.2f));
        assertFalse(RandomUtility.isApproximatelyEqual(1.21f, 1.2f));
        assertTrue(RandomUtility.isOne(1.0000001f));
        assertTrue(RandomUtility.isZero(0f));
        assertFalse(RandomUtility.isZero(1L));
    }
}
