/*
 * Delegates every read to the wrapped series and overrides only getName, so the equals and
 * hashCode inherited from AbstractSeries compare by the new name. Results of arithmetic on it also
 * carry the new name, while reindex, head and tail throw UnsupportedOperationException.
 */
package com.daltevex.molap.series;

/**
 * Wrapper that exposes another series under a different name.
 */
public class RenamedSeries<K,V> extends AbstractSeries<K,V> {
    private final Object name;
    private final Series<K,V> series;

    public RenamedSeries(Object name, Series<K, V> series) {
        this.name = name;
        this.series = series;
    }

    @Override
    public Object getName() {
        return name;
    }

    @Override
    public Class getType() {
        return series.getType();
    }

    @Override
    public V get(K key) {
        // Keys pass through unchanged and nothing is copied, so later changes to the wrapped
        // series show through.
        return series.get(key);
    }

    @Override
    public K getKey(int address) {
        return series.getKey(address);
    }

    @Override
    public int size() {
        return series.size();
    }

    @Override
    public int getAddress(K key) {
        return series.getAddress(key);
    }

    @Override
    public Iterable<K> keys() {
        return series.keys();
    }

    @Override
    public <L> Series<L, V> reindex(L... keys) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public Series<K, V> head(int n) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public Series<K, V> tail(int n) {
        throw new UnsupportedOperationException("Not implemented");
    }
}
