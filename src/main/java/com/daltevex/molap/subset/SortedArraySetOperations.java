package com.daltevex.molap.subset;

import gnu.trove.list.TIntList;
import gnu.trove.list.array.TIntArrayList;

import java.util.Arrays;

public class SortedArraySetOperations {
    /**
     * Returns the integers from 0 (inclusive) to an upper bound (exclusive) minus the contents of a sorted int array.
     *
     * @param toExclusive the upper bound (exclusive)
     * @param exclude the int array, in ascending order
     * @return the sorted difference
     */
    public static int[] diffSortedTIntArrays(int toExclusive, int[] exclude) {
        // exclude must be strictly ascending and lie within [0, toExclusive). Otherwise the size
        // is wrong, and a duplicate also drops the next number. Example: 5 and {1, 3} gives {0, 2,
        // 4}.
        int[] result = new int[toExclusive-exclude.length];
        int i = 0;
        int k = 0;
        for (int j=0; j<toExclusive; j++) {
            if (k<exclude.length && exclude[k]<=j) {
                k++;
            } else {
                result[i++] = j;
            }
        }

        return result;
    }

    /**
     * Returns the integers from 0 (inclusive) to an upper bound (exclusive) minus the contents of a sorted int array.
     *
     * @param toExclusive the upper bound (exclusive)
     * @param exclude the int array, in ascending order
     * @return the sorted difference
     */
    public static int[] diffSortedTIntList(int toExclusive, int[] exclude) {
        // Same result and rules as the array version; the list is only presized.
        TIntList list = new TIntArrayList(toExclusive-exclude.length);
        int k = 0;
        for (int j=0; j<toExclusive; j++) {
            if (k<exclude.length && exclude[k]<=j) {
                k++;
            } else {
                list.add(j);
            }
        }

        return list.toArray();
    }

    /**
     * Returns the difference of a sorted int array minus the contents of a sorted int array.
     *
     * @param a1 the int array, in ascending order
     * @param a2 the int array, in ascending order
     * @return the sorted difference
     */
    public static int[] diffSortedTIntList(int[] a1, int[] a2) {
        // A null a1 gives null, and a null a2 returns a1 itself. Each element of a2 cancels one
        // equal occurrence in a1, so a1 {2, 2} minus {2} gives {2}.
        if (a1!=null) {
            if (a2!=null) {
                TIntList list = new TIntArrayList(Math.max(a1.length, a2.length));
                int i = 0;
                int j = 0;
                while ( i<a1.length && j<a2.length ) {
                    if ( a1[i]<a2[j] ) {
                        list.add(a1[i]);
                        i+=1;
                    } else if ( a1[i]>a2[j] ) {
                        j+=1;
                    } else {
                        // equal items
                        i+=1;
                        j+=1;
                    }
                }

                while ( i<a1.length ) {
                    list.add(a1[i]);
                    i+=1;
                }
                return list.toArray();
            } else {
                return a1;
            }
        } else {
            return null;
        }
    }

        /**
     * Returns the union of two sorted arrays.
     *
     * @param a1 the first int array, in ascending order
     * @param a2 the second int array, in ascending order
     * @return the union
     */
    public static int[] unionSortedTIntList(int[] a1, int[] a2) {
        TIntList list = new TIntArrayList(Math.max(a1.length, a2.length));
        int i = 0;
        int j = 0;
        while ( i<a1.length && j<a2.length ) {
            // On equal heads a2's element is taken and the equal run in a1 is skipped, so the
            // output is strictly ascending. Example: {1, 3, 3} with {3, 4} gives {1, 3, 4}.
            int val = a1[i]<a2[j] ? a1[i++] : a2[j++];
            while (i < a1.length && a1[i] == val) i++;
            while (j < a2.length && a2[j] == val) j++;
            list.add(val);
        }

        while ( i<a1.length ) {
            int val = a1[i++];
            while (i < a1.length && a1[i] == val) i++;
            list.add(val);
        }

        while ( j<a2.length ) {
            int val = a2[j++];
            while (j < a2.length && a2[j] == val) j++;
            list.add(val);
        }

        return list.toArray();
    }

    /**
     * Returns the union of two sorted arrays.
     *
     * @param a1 the first int array, in ascending order
     * @param a2 the second int array, in ascending order
     * @return the union
     */
    public static int[] unionSortedArrays(int[] a1, int[] a2) {
        // The sum of the lengths bounds the union; the array is cut to k at the end.
        int[] result = new int[a1.length+a2.length];
        int i = 0;
        int j = 0;
        int k = 0;
        while ( i<a1.length && j<a2.length ) {
            int val = a1[i]<a2[j] ? a1[i++] : a2[j++];
            while (i < a1.length && a1[i] == val) i++;
            while (j < a2.length && a2[j] == val) j++;
            result[k++] = val;
        }

        while ( i<a1.length ) {
            int val = a1[i++];
            while (i < a1.length && a1[i] == val) i++;
            result[k++] = val;
        }

        while ( j<a2.length ) {
            int val = a2[j++];
            while (j < a2.length && a2[j] == val) j++;
            result[k++] = val;
        }

        return Arrays.copyOf(result, k);
    }
    /**
     * Returns the intersection of two sorted arrays.
     *
     * @param a1 the first int array, in ascending order
     * @param a2 the second int array, in ascending order
     * @return the intersection
     */
    public static int[] intersectSortedArrays(int[] a1, int[] a2) {
        // The shorter length bounds the intersection.
        int[] result = new int[Math.min(a1.length, a2.length)];
        int i = 0;
        int j = 0;
        int k = 0;
        while ( i<a1.length && j<a2.length ) {
            if ( a1[i]<a2[j] ) {
                i+=1;
            } else if ( a1[i]>a2[j] ) {
                j+=1;
            } else {
                // equal items
                if (k == 0 || a1[i] != result[k-1]) result[k++] = a1[i];
                i+=1;
                j+=1;
            }
        }

        return Arrays.copyOfRange(result, 0, k);
    }
}
