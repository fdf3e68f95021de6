/*
 * Tests the static operations on ascending int arrays: difference from a range 0..n-1 or from
 * another array, union and intersection, including repeated values and a null input.
 */
package com.daltevex.molap.subset;

import org.junit.Test;

import static com.daltevex.molap.subset.SortedArraySetOperations.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

public class SortedArraySetOperationsTest {

    @Test
    public void differences() {
        // With an int first argument, the difference is taken from 0..4, so removing 1 and 3
        // leaves 0, 2 and 4.
        assertArrayEquals(new int[]{0, 2, 4}, diffSortedTIntArrays(5, new int[]{1, 3}));
        assertArrayEquals(new int[]{0, 2, 4}, diffSortedTIntList(5, new int[]{1, 3}));
        assertArrayEquals(new int[]{1, 3}, diffSortedTIntList(new int[]{1, 2, 3, 5}, new int[]{2, 5, 6}));
        // A single 2 on the right removes only one of the two 2s on the left.
        assertArrayEquals(new int[]{2}, diffSortedTIntList(new int[]{2, 2}, new int[]{2}));
        assertNull(diffSortedTIntList(null, new int[]{1}));
    }

    @Test
    public void unionsAndIntersections() {
        // Union drops repeats from either input.
        assertArrayEquals(new int[]{1, 3, 4}, unionSortedArrays(new int[]{1, 3, 3}, new int[]{3, 4}));
        assertArrayEquals(new int[]{1, 3, 4}, unionSortedTIntList(new int[]{1, 3, 3}, new int[]{3, 4}));
        assertArrayEquals(new int[]{0, 1, 2}, unionSortedArrays(new int[]{}, new int[]{0, 1, 2}));
        assertArrayEquals(new int[]{3, 5}, intersectSortedArrays(new int[]{1, 3, 5}, new int[]{3, 4, 5}));
        // Intersection gives each common value once, even when both sides repeat it.
        assertArrayEquals(new int[]{2, 3}, intersectSortedArrays(new int[]{1, 2, 2, 3}, new int[]{2, 2, 3}));
    }
}
