/*
 * Holds integers in a primitive int array with an optional boolean validity mask; a null mask
 * means every row has a value, and a false entry marks a null row. Keys run from 0 to length - 1
 * and double as array positions, so get, set, isNull and getInt index the arrays directly. head
 * and tail box the rows into an IndexedSeries over a DefaultUniqueIndex slice.
 */
package com.daltevex.molap.series;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.IntegerUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

import java.util.Arrays;

public class IntegerSeries extends AbstractSeries<Integer, Integer> implements MutableSeries<Integer, Integer> {
    private final Object name;

    private final boolean[] valid;
    private final int[] values;
    private final UniqueIndex<Integer> index;

    public IntegerSeries(Integer[] objects) {
        this.name = null;

        values = new int[objects.length];

        // The mask is created only on the first null and pre-filled with true, so earlier rows
        // stay valid: {1, null, 3} gives values {1, 0, 3} and valid {true, false, true}, while an
        // input with no nulls keeps the mask null.
        boolean[] mask = null;
        for (int i = 0; i < objects.length; i++) {
            final Integer integer = objects[i];
            if (integer != null) {
                values[i] = integer;
                if (mask != null) {
                    mask[i] = true;
                }
            } else {
                if (mask == null) {
                    mask = new boolean[objects.length];
                    Arrays.fill(mask, true);
                }
                mask[i] = false;
            }
        }
        valid = mask;

        index = new IntegerUniqueIndex(0, objects.length - 1);
    }

    public IntegerSeries(int[] values, boolean[] valid) {
        this.name = null;
        this.values = values;

        index = new IntegerUniqueIndex(0, values.length - 1);
        this.valid = valid;
    }

    public IntegerSeries(Object name, int[] values, boolean[] valid) {
        this.name = name;
        this.values = values;

        index = new IntegerUniqueIndex(0, values.length - 1);
        this.valid = valid;
    }

    @Override
    public Object getName() {
        return name;
    }

    @Override
    public Class getType() {
        return Integer.class;
    }

    @Override
    public Integer get(Integer key) {
        // The index check runs first, so an out-of-range key returns null before isNull reads the
        // mask.
        return (index.getAddress(key) < 0) || isNull(key) ? null : values[key];
    }

    public boolean isNull(Integer key) {
        return (valid != null) && !valid[key];
    }

    /**
     * Reads the raw slot without consulting the mask, so a null row gives whatever int is stored
     * there, 0 from the Integer[] constructor.
     */
    public int getInt(Integer key) {
        return values[key];
    }

    @Override
    public Integer getKey(int address) {
        return index.getKey(address);
    }

    @Override
    public int size() {
        return index.getSize();
    }

    @Override
    public int getAddress(Integer key) {
        return index.getAddress(key);
    }

    @Override
    public void set(Integer key, Integer value) {
        // Without a mask a null cannot be recorded, so it is rejected; with one, null only clears
        // the valid flag and leaves the stored int unchanged.
        if ((value == null) && (valid == null)) {
            throw new IllegalStateException("Null value not allowed");
        }
        if (valid != null) {
            valid[key] = value != null;
        }
        if (value != null) {
            values[key] = value;
        }
    }

    @Override
    public Iterable<Integer> keys() {
        return index.keys();
    }

    @Override
    public <L> Series<L, Integer> reindex(L... keys) {
        return null;
    }

    @Override
    public Series<Integer, Integer> head(int n) {
        // Taken from a DefaultUniqueIndex, as in tail, so that a tail of the result still reads
        // the keys' array positions.
        return reindex(new DefaultUniqueIndex<Integer>(index.keys(), true).head(n));
    }

    @Override
    public Series<Integer, Integer> tail(int n) {
        // A range index's tail renumbers its addresses from 0, so the tail is taken from a
        // DefaultUniqueIndex, which keeps the addresses (the array positions) of the keys.
        return reindex(new DefaultUniqueIndex<Integer>(index.keys(), true).tail(n));
    }

    public <K> Series<K, Integer> reindex(UniqueIndex<K> index) {
        // Every row is boxed through get, so masked rows become null in the copy that the new
        // index addresses by array position.
        final Integer[] objects = new Integer[values.length];
        for (int i = 0; i < values.length; i++) {
            objects[i] = get(i);
        }
        return new IndexedSeries<K, Integer>(getName(), objects, index);
    }
}
