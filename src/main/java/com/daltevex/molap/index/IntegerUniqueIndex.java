/*
 * Represents the contiguous integer range start to end, both ends included, without storing keys:
 * an address is key minus start and the size is end - start + 1. For start 10 and end 14,
 * getAddress(12) is 2, getKey(2) is 12 and getSize() is 5. head and tail return new ranges rather
 * than copies of keys.
 */
package com.daltevex.molap.index;

import java.util.Iterator;

public final class IntegerUniqueIndex extends AbstractUniqueIndex<Integer> {

    private final int start;

    private final int end;

    public IntegerUniqueIndex(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getAddress(Integer key) {
        int i = key;
        // The int argument selects contains(int); keys outside the range give -1, and a null key
        // fails when unboxed.
        return contains(i) ? i - start : -1;
    }

    @Override
    public UniqueIndex<Integer> head(int size) {
        // head(3) on 10..14 gives 10..12.
        return new IntegerUniqueIndex(start, start + size - 1);
    }

    @Override
    public UniqueIndex<Integer> tail(int size) {
        // tail(2) on 10..14 gives 13..14.
        return new IntegerUniqueIndex(end - size + 1, end);
    }

    @Override
    public Integer getKey(int address) {
        return start + address;
    }

    @Override
    public int getSize() {
        return end - start + 1;
    }

    @Override
    public boolean contains(Integer i) {
        return (i >= start) && (i <= end);
    }

    public boolean contains(int i) {
        return (i >= start) && (i <= end);
    }

    @Override
    public Iterable<Integer> keys() {
        return new Iterable<Integer>() {

            @Override
            public Iterator<Integer> iterator() {
                return new Iterator<Integer>() {

                    // Counts from start up to end inclusive, producing exactly getSize() values.
                    int next = start;

                    @Override
                    public boolean hasNext() {
                        return next <= end;
                    }

                    @Override
                    public Integer next() {
                        return next++;
                    }

                    @Override
                    public void remove() {
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }

}
