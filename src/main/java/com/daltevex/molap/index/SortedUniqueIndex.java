/*
 * Holds keys in a TreeMap ordered by their natural ordering, mapping each to its position in the
 * constructor's argument array. Iteration goes in sorted order, while getAddress returns that
 * original position or -1. head and tail wrap views of the same map, so they share its entries
 * instead of copying them.
 */
package com.daltevex.molap.index;

import java.util.Iterator;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * Sorted unique index.
 */
public class SortedUniqueIndex<K> extends AbstractUniqueIndex<K> {

    private final NavigableMap<K, Integer> map;

    /**
     * A repeated key throws IllegalStateException, and a null key makes the TreeMap throw
     * NullPointerException.
     */
    public SortedUniqueIndex(K... keys) {

        map = new TreeMap<K, Integer>();

        for (int address = 0; address < keys.length; address++) {
            K key = keys[address];
            if (!map.containsKey(key)) {
                map.put(key, address);
            } else {
                throw new IllegalStateException("Index not unique");
            }
        }
    }

    private SortedUniqueIndex(NavigableMap<K, Integer> map) {
        this.map = map;
    }

    @Override
    public boolean contains(K value) {
        return map.containsKey(value);
    }

    @Override
    public int getAddress(K value) {
        // An absent key gives -1.
        final Integer address = map.get(value);
        return address != null ? address : -1;
    }

    @Override
    public UniqueIndex<K> head(int size) {
        Iterator<K> iterator = map.navigableKeySet().iterator();
        K toKey = null;
        // Advances to the size-th smallest key; a size above getSize() makes next throw
        // NoSuchElementException.
        for (int i = 0; i < size; i++) {
            toKey = iterator.next();
        }

        // The inclusive headMap keeps exactly the first size keys: for constructor keys b, a, c,
        // head(2) holds a and b with addresses 1 and 0.
        return new SortedUniqueIndex<K>(map.headMap(toKey, true));
    }

    @Override
    public UniqueIndex<K> tail(int size) {
        // Mirrors head by walking down from the largest key, so tail(1) on a, b, c holds only c.
        Iterator<K> iterator = map.navigableKeySet().descendingIterator();
        K fromKey = null;
        for (int i = 0; i < size; i++) {
            fromKey = iterator.next();
        }

        return new SortedUniqueIndex<K>(map.tailMap(fromKey, true));
    }

    @Override
    public Iterable<K> keys() {
        // Overrides the address-based iteration inherited from the parent, which would yield only
        // nulls here because getKey never returns a key.
        return map.navigableKeySet();
    }

    @Override
    public K getKey(int address) {
        // lookup by address is not supported
        return null;
    }

    @Override
    public int getSize() {
        return map.size();
    }
}
