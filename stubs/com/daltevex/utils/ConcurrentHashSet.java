// Stand-in for the maker's unpublished library: holds only what this project calls.
package com.daltevex.utils;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread-safe set backed by a ConcurrentHashMap. Elements must not be null.
 */
public class ConcurrentHashSet<E> extends AbstractSet<E> {
    private final Set<E> set = ConcurrentHashMap.newKeySet();

    @Override
    public boolean add(E e) {
        return set.add(e);
    }

    @Override
    public boolean contains(Object o) {
        return set.contains(o);
    }

    @Override
    public boolean remove(Object o) {
        return set.remove(o);
    }

    @Override
    public Iterator<E> iterator() {
        return set.iterator();
    }

    @Override
    public int size() {
        return set.size();
    }
}
