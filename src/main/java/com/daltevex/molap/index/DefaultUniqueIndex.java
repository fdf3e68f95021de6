/*
 * Maps each key to an int address through a Trove hash map and keeps the keys in a list, so
 * key-to-address goes through the map and address-to-key through the list. The constructors differ
 * on repeats: the iterable and list ones skip them, the varargs one throws IllegalStateException,
 * and the comparator one addresses keys in sorted order. Every map here is created with -1 as its
 * no-entry value, so getAddress returns -1 for an absent key. head, tail and remove build new
 * instances through the private constructor, keeping each key's address from this index.
 */
package com.daltevex.molap.index;

import gnu.trove.map.TObjectIntMap;
import gnu.trove.map.hash.TObjectIntHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DefaultUniqueIndex<K> extends AbstractUniqueIndex<K> {

    private final TObjectIntMap<K> addressMap;

    /**
     * For instances from the public constructors, keys sit in address order, so keyList.get(a) is
     * the key at address a.
     */
    private final List<K> keyList;

    public DefaultUniqueIndex(Iterable<K> keys, boolean keepNullKeys) {
        addressMap = new TObjectIntHashMap<K>(10, 0.5f, -1);
        keyList = new ArrayList<K>();

        int address = 0;
        for (K key : keys) {
            // null keys are only kept when the flag is set
            if (keepNullKeys || (key != null)) {
                if (!addressMap.containsKey(key)) {
                    addressMap.put(key, address);
                    keyList.add(key);
                    address++;
                }
            }
        }
    }

    public DefaultUniqueIndex(List<K> keys) {
        addressMap = new TObjectIntHashMap<K>(keys.size(), 0.5f, -1);
        // A repeated key is kept once, at its first address, so keyList matches the addresses.
        keyList = new ArrayList<K>();

        int address = 0;
        for (K key : keys) {
            if (!addressMap.containsKey(key)) {
                addressMap.put(key, address);
                keyList.add(key);
                address++;
            }
        }
    }

    public DefaultUniqueIndex(K... keys) {
        addressMap = new TObjectIntHashMap<K>(10, 0.5f, -1);
        keyList = new ArrayList<K>();

        // The address is the array position, so (a, b, a) throws at address 2 rather than skipping
        // the repeat.
        for (int address = 0; address < keys.length; address++) {
            K key = keys[address];
            if (!addressMap.containsKey(key)) {
                addressMap.put(key, address);
                keyList.add(key);
            } else {
                throw new IllegalStateException("Index not unique for value " + key + " (address=" + address + ")");
            }
        }
    }

    /**
     * Addresses follow the comparator's order: keys c, a, b with natural ordering give a=0, b=1,
     * c=2.
     */
    public DefaultUniqueIndex(UniqueIndex<K> index, Comparator<K> comparator) {
        addressMap = new TObjectIntHashMap<K>(10, 0.5f, -1);
        keyList = new ArrayList<K>();

        for (K key : index.keys()) {
            keyList.add(key);
        }

        Collections.sort(keyList, comparator);

        for (int address = 0; address < keyList.size(); address++) {
            K key = keyList.get(address);
            addressMap.put(key, address);
        }
    }

    private DefaultUniqueIndex(TObjectIntMap<K> addressMap, List<K> keyList) {
        this.addressMap = addressMap;
        this.keyList = keyList;
    }

    @Override
    public boolean contains(K value) {
        return addressMap.containsKey(value);
    }

    @Override
    public int getAddress(K value) {
        return addressMap.get(value);
    }

    @Override
    public Iterable<K> keys() {
        return keyList;
    }

    @Override
    public K getKey(int address) {
        // Out-of-range addresses, negative ones included, give null instead of throwing.
        if ((address >= 0) && (address < keyList.size())) {
            return keyList.get(address);
        } else {
            return null;
        }
    }

    @Override
    public int getSize() {
        return keyList.size();
    }

    /**
     * size must not exceed getSize(), or keyList.get throws IndexOutOfBoundsException; the first
     * size keys keep the addresses they have here.
     */
    public UniqueIndex<K> head(int size) {
        TObjectIntMap<K> addressMap = new TObjectIntHashMap<K>(10, 0.5f, -1);
        List<K> keyList = new ArrayList<K>();

        for (int address = 0; address < size; address++) {
            K key = this.keyList.get(address);
            addressMap.put(key, getAddress(key));
            keyList.add(key);
        }

        return new DefaultUniqueIndex<K>(addressMap, keyList);
    }

    /**
     * Takes keys from the end backwards: for keys a, b, c, d and size 2 the result lists d then c,
     * with addresses 3 and 2.
     */
    public UniqueIndex<K> tail(int size) {
        TObjectIntMap<K> addressMap = new TObjectIntHashMap<K>(10, 0.5f, -1);
        List<K> keyList = new ArrayList<K>();

        for (int index = 0; index < size; index++) {
            K key = this.keyList.get(this.keyList.size() - 1 - index);
            addressMap.put(key, getAddress(key));
            keyList.add(key);
        }

        return new DefaultUniqueIndex<K>(addressMap, keyList);
    }

    /**
     * Result keys keep their addresses from this index.
     */
    public DefaultUniqueIndex<K> remove(K... keysToRemove) {
        // Works on a copy so this index's list is untouched; removeAll drops every key equal to
        // any given one.
        List<K> keysList = new ArrayList<K>(keyList);
        keysList.removeAll(Arrays.asList(keysToRemove));
        TObjectIntMap<K> addressMap = new TObjectIntHashMap<K>(10, 0.5f, -1);
        for (K key : keysList) addressMap.put(key, getAddress(key));

        return new DefaultUniqueIndex<K>(addressMap, keysList);
    }
}
