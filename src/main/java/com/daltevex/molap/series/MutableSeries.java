package com.daltevex.molap.series;

/**
 * A mutable series can be modified.
 *
 * @param <K> key type
 * @param <V> value type
 */
public interface MutableSeries<K, V> extends Series<K, V> {

    /**
     * Replaces the value under an existing key.
     */
    public void set(K key, V value);
}
