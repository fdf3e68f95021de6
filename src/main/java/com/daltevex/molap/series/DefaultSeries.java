package com.daltevex.molap.series;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.IntegerUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

/**
 * Mutable series over the caller's array, with keys equal to positions 0 to length - 1. The array
 * is held by reference, so set writes into it.
 */
public class DefaultSeries<V> extends AbstractSeries<Integer, V> implements MutableSeries<Integer, V> {
    private final Object name;

    private final V[] values;
    private final UniqueIndex<Integer> index;

    public DefaultSeries(V[] values) {
        this.name = null;
        this.values = values;

        index = new IntegerUniqueIndex(0, values.length - 1);
    }

    public DefaultSeries(Object name, V[] values) {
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
        return values.getClass().getComponentType();
    }

    @Override
    public V get(Integer key) {
        // The key is used directly as the array index; a key out of range reads as null.
        return index.getAddress(key) >= 0 ? values[key] : null;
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
    public void set(Integer key, V value) {
        values[key] = value;
    }

    @Override
    public Iterable<Integer> keys() {
        return index.keys();
    }

    @Override
    public <L> Series<L, V> reindex(L... keys) {
        return null;
    }

    @Override
    public Series<Integer, V> head(int n) {
        // Taken from a DefaultUniqueIndex, as in tail, so that a tail of the result still reads
        // the keys' array positions.
        return reindex(new DefaultUniqueIndex<Integer>(index.keys(), true).head(n));
    }

    @Override
    public Series<Integer, V> tail(int n) {
        // A range index's tail renumbers its addresses from 0, so the tail is taken from a
        // DefaultUniqueIndex, which keeps the addresses (the array positions) of the keys.
        return reindex(new DefaultUniqueIndex<Integer>(index.keys(), true).tail(n));
    }

    /**
     * The new series shares this values array. Only the key-to-position mapping comes from the
     * given index.
     */
    public <K> Series<K, V> reindex(UniqueIndex<K> index) {
        return new IndexedSeries(getName(), values, index);
    }
}
