/*
 * Pairs a values array with a UniqueIndex that turns each key into a position in that array; get
 * looks up the address and reads the slot, returning null for an unknown key. head and tail build
 * new series over the same values array and a sliced index, so they depend on that index keeping
 * each key's original address.
 */
package com.daltevex.molap.series;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

public class IndexedSeries<K,V> extends AbstractSeries<K,V> {
    private final V[] values;
    private final UniqueIndex<K> index;
    private final Object name;

    public IndexedSeries(Object name, V[] values, K[] keys) {
        this.name = name;
        this.values = values;

        // keys[i] is taken as the key of values[i], which the arithmetic in AbstractSeries relies
        // on when it passes its paired arrays.
        this.index = new DefaultUniqueIndex<K>(keys);
    }

    public IndexedSeries(Object name, V[] values, UniqueIndex<K> index) {
        this.name = name;
        this.values = values;
        this.index = index;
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
    public V get(K key) {
        final int address = index.getAddress(key);
        if (address >= 0) {
            return values[address];
        } else {
            return null;
        }
    }

    @Override
    public K getKey(int address) {
        return index.getKey(address);
    }

    @Override
    public int size() {
        return index.getSize();
    }

    @Override
    public int getAddress(K key) {
        return index.getAddress(key);
    }

    @Override
    public Iterable<K> keys() {
        return index.keys();
    }

    @Override
    public <L> Series<L, V> reindex(L... keys) {
        return null;
    }

    @Override
    public Series<K, V> head(int n) {
        return new IndexedSeries(("head(" + getName() + ")"), values, index.head(n));
    }

    @Override
    public Series<K, V> tail(int n) {
        return new IndexedSeries(("tail(" + getName() + ")"), values, index.tail(n));
    }
}
