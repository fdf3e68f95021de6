/*
 * Gives unique indexes set operations and a default key iteration built on getSize and getKey.
 * union and intersection gather keys in a HashSet, so repeats collapse, and wrap the result in a
 * new DefaultUniqueIndex through its varargs constructor. The result's addresses follow HashSet
 * iteration order, not the addresses of either input.
 */
package com.daltevex.molap.index;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class AbstractUniqueIndex<K> extends AbstractIndex<K> implements UniqueIndex<K> {

    @Override
    public UniqueIndex<K> union(UniqueIndex<K> index) {

        Set<K> targetKeys = new HashSet<K>();

        for (K key : keys()) {
            targetKeys.add(key);
        }

        for (K key : index.keys()) {
            targetKeys.add(key);
        }

        K[] keys = (K[]) targetKeys.toArray();

        return new DefaultUniqueIndex<K>(keys);
    }

    @Override
    public UniqueIndex<K> intersection(UniqueIndex<K> index) {

        Set<K> targetKeys = new HashSet<K>();

        for (K key : keys()) {
            targetKeys.add(key);
        }

        // Drops each key the argument does not contain, so {a,b,c} with {b,c,d} leaves {b,c};
        // removal goes through the iterator so the set is not changed behind the loop.
        Iterator<K> iterator = targetKeys.iterator();
        while(iterator.hasNext()) {
            K key = iterator.next();
            if (!index.contains(key)) {
                iterator.remove();
            }
        }

        K[] keys = (K[]) targetKeys.toArray();

        return new DefaultUniqueIndex<K>(keys);
    }

    @Override
    public Iterable<K> keys() {
        return new Iterable<K>() {

            @Override
            public Iterator<K> iterator() {
                return new Iterator<K>() {

                    // Walks addresses 0 to getSize()-1 and returns getKey for each, so it visits
                    // every key only when the subclass's addresses run densely from 0.
                    int position = 0;

                    @Override
                    public boolean hasNext() {
                        return position < getSize();
                    }

                    @Override
                    public K next() {
                        return getKey(position++);
                    }

                    @Override
                    public void remove() {
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }

}
