package com.daltevex.molap.series;

/**
 * Immutable one-dimensional object: values of type V under unique keys of type K.
 *
 * @param <K> key type
 * @param <V> value type
 */
public interface Series<K, V> {

    /**
     * The name may be null; a data frame built from series keys an unnamed one by its position.
     */
    public Object getName();

    public Class getType();

    /**
     * Value under the given key.
     */
    public V get(K key);

    /**
     * Key at the given address, a position from 0 to size() - 1.
     */
    public K getKey(int address);

    public int size();

    /**
     * Address of the given key, negative for an unknown key.
     */
    public int getAddress(K key);

    /**
     * Keys in address order.
     */
    public Iterable<K> keys();

    public <L> Series<L, V> reindex(L... keys);

    /**
     * The first n values.
     */
    public Series<K, V> head(int n);

    /**
     * The last n values.
     */
    public Series<K, V> tail(int n);

    /**
     * Each numeric value raised to the constant; other values give null.
     */
    public Series<K, Double> pow(Double constant);

    /**
     * The arithmetic results cover the keys of both series, and a key gives null unless both
     * values are numbers. add alone counts a null on one side as zero.
     */
    public Series<K, Double> add(Series<K, V> other);

    public Series<K, Double> subtract(Series<K, V> other);

    public Series<K, Double> multiply(Series<K, V> other);

    public Series<K, Double> divide(Series<K, V> other);

    /**
     * Key of the largest value.
     */
    public K indexMax();

    /**
     * Key of the smallest value.
     */
    public K indexMin();

    /**
     * Number of distinct values.
     */
    public Integer countUnique();

    /**
     * Largest Comparable value, null if there is none.
     */
    public V max();

    /**
     * Smallest Comparable value, null if there is none.
     */
    public V min();

    public V median();

    public Double meanAbsoluteDeviation();

    /**
     * Sum divided by count, null for a series without values.
     */
    public Double mean();

    /**
     * Number of non-null values.
     */
    public Integer count();

    /**
     * Sum of the numeric values, 0.0 for none.
     */
    public Double sum();

    /**
     * Prints one line per key and value to System.out, followed by name and type.
     */
    public void print();
}
