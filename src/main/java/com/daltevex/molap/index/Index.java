package com.daltevex.molap.index;

/**
 * An index is comprised of one or more fields of the base number (table or dimension member) that allows the
 * records to be retrieved more quickly.
 */
public interface Index<K> {

    /**
     * Keys in address order.
     */
    public Iterable<K> keys();

    public boolean contains(K value);

    public K getKey(int address);

    public int getSize();

    /**
     * Returns all keys of the index as an array
     *
     * @return keys
     */
    public Object[] keysArray();
}
