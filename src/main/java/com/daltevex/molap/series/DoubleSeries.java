package com.daltevex.molap.series;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.IntegerUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

/**
 * Stores primitive doubles, so there is no way to hold null and every slot has a value. get boxes
 * the value, while getDouble avoids boxing.
 */
public class DoubleSeries extends AbstractSeries<Integer, Double> implements MutableSeries<Integer, Double> {
    private final Object name;

    private final double[] values;
    private final UniqueIndex<Integer> index;

    public DoubleSeries(double[] values) {
        this.name = null;
        this.values = values;

        index = new IntegerUniqueIndex(0, values.length - 1);
    }

    public DoubleSeries(Object name, double[] values) {
        this.name = name;
        this.values = values;

        index = new IntegerUniqueIndex(0, values.length - 1);
    }

    @Override
    public Object getName() {
        return name;
    }

    @Override
    public Class getType() {
        // Reports the primitive double.class, not Double.class.
        return values.getClass().getComponentType();
    }

    @Override
    public Double get(Integer key) {
        // The key is the array index; a key out of range reads as null.
        return index.getAddress(key) >= 0 ? values[key] : null;
    }

    public double getDouble(Integer key) {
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
    public void set(Integer key, Double value) {
        // Auto-unboxing throws NullPointerException when value is null.
        values[key] = value;
    }

    @Override
    public Iterable<Integer> keys() {
        return index.keys();
    }

    @Override
    public <L> Series<L, Double> reindex(L... keys) {
        return null;
    }

    @Override
    public Series<Integer, Double> head(int n) {
        // Taken from a DefaultUniqueIndex, as in tail, so that a tail of the result still reads
        // the keys' array positions.
        return reindex(new DefaultUniqueIndex<Integer>(index.keys(), true).head(n));
    }

    @Override
    public Series<Integer, Double> tail(int n) {
        // A range index's tail renumbers its addresses from 0, so the tail is taken from a
        // DefaultUniqueIndex, which keeps the addresses (the array positions) of the keys.
        return reindex(new DefaultUniqueIndex<Integer>(index.keys(), true).tail(n));
    }

    public <K> Series<K, Double> reindex(UniqueIndex<K> index) {
        final Double[] objects = new Double[values.length];
        for (int i = 0; i < values.length; i++) {
            objects[i] = get(i);
        }
        return new IndexedSeries<K, Double>(getName(), objects, index);
    }
}
