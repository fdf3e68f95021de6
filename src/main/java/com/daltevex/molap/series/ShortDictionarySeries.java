/*
 * Uses the same layout as the byte dictionary series but with short codes, so codes 0 to 32767 can
 * reference up to 32768 dictionary entries at two bytes per row. Rows are keyed 0 to codes.length
 * - 1, and a negative code reads as null. set throws, so the series is read-only.
 */
package com.daltevex.molap.series;

import com.daltevex.molap.index.IntegerUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

public class ShortDictionarySeries<V> extends AbstractSeries<Integer, V> implements MutableSeries<Integer, V> {
    private final Object name;

    private final V[] values;
    private final short[] codes;
    private final UniqueIndex<Integer> index;

    public ShortDictionarySeries(Object name, V[] values, short[] codes) {
        this.name = name;
        this.values = values;
        this.codes = codes;

        index = new IntegerUniqueIndex(0, codes.length - 1);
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
        final int address = index.getAddress(key);
        if (address >= 0) {
            // For codes {2, -1} and values {"x", "y", "z"}, key 0 reads "z" and key 1 reads null;
            // a code at or beyond values.length throws ArrayIndexOutOfBoundsException.
            final short code = codes[address];
            return code >= 0 ? values[code] : null;
        } else {
            return null;
        }
    }

    @Override
    public void set(Integer key, V value) {
        throw new UnsupportedOperationException();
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
    public Iterable<Integer> keys() {
        return index.keys();
    }

    @Override
    public <L> Series<L, V> reindex(L... keys) {
        return null;
    }

    @Override
    public Series<Integer, V> head(int n) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Series<Integer, V> tail(int n) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
