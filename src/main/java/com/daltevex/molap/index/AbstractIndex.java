/*
 * Shared helpers for indexes, both built on keys(): keysArray copies the keys into an Object array
 * in iteration order, and toString joins them with commas inside the class's simple name.
 */
package com.daltevex.molap.index;

import java.util.ArrayList;

public abstract class AbstractIndex<K> implements Index<K> {

    public Object[] keysArray() {

        ArrayList<K> keys = new ArrayList<>(getSize());

        for (K key : keys()) {
            keys.add(key);
        }

        return keys.toArray();
    }

    @Override
    public String toString() {

        String keysList = null;

        for (K key : keys()) {
            // A null key prints as (null), so keys 1 and null give DefaultUniqueIndex{1,(null)}.
            keysList = ((keysList != null) ? keysList + "," : "") + ((key != null) ? key.toString() : "(null)");
        }

        return getClass().getSimpleName() + "{" + keysList + "}";
    }

}
