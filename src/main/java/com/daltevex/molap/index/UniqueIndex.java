/*
 * Unique-index contract: key-to-address lookup, first or last slices of a size, and key union and
 * intersection.
 */
package com.daltevex.molap.index;

public interface UniqueIndex<K> extends Index<K> {

    public int getAddress(K value);

    public UniqueIndex<K> head(int size);

    public UniqueIndex<K> tail(int size);

    public UniqueIndex<K> union(UniqueIndex<K> index);

    public UniqueIndex<K> intersection(UniqueIndex<K> index);
}
