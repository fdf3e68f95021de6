/*
 * Supplies the arithmetic, aggregate, printing and name-based equality for the series classes,
 * using only the subclass's keys(), get(), getName() and getType(). Each binary operation collects
 * the union of both operands' keys in a HashSet and reads both values for each key. It packs the
 * results into a new IndexedSeries of Double whose key order is the HashSet's iteration order, not
 * the operands' order. Aggregates walk keys() and skip null values, so the subclass's key
 * iteration decides what is counted.
 */
package com.daltevex.molap.series;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

public abstract class AbstractSeries<K,V> implements Series<K,V> {
    @Override
    public Series<K, Double> pow(Double constant) {
        final Set<K> keys = new HashSet<K>();
        for (K key : keys()) {
            keys.add(key);
        }

        Object[] objects = keys.toArray();

        Double[] values = new Double[keys.size()];
        for (int i = 0; i < objects.length; i++) {
            Object value = get((K) objects[i]);
            if (value instanceof Number) {
                // A slot stays null when the value is missing or not a Number; a value of 3 with
                // constant 2.0 gives 9.0, and the result is named like "x^2.0".
                values[i] = Math.pow(((Number)value).doubleValue(), constant);
            }
        }
        return new IndexedSeries<K, Double>(getName() + "^" + constant, values, (K[]) objects);
    }

    @Override
    public Series<K, Double> divide(Series<K, V> other) {
        final Set<K> keys = new HashSet<K>();
        for (K key : keys()) {
            keys.add(key);
        }
        for (K key : other.keys()) {
            keys.add(key);
        }

        Object[] objects = keys.toArray();

        Double[] values = new Double[keys.size()];
        for (int i = 0; i < objects.length; i++) {
            final K key = (K) objects[i];
            final Object value = get(key);
            final Object otherValue = other.get(key);

            // A key present in only one operand, or a non-numeric value, yields null; 6 over 3
            // gives 2.0, and a zero divisor follows double rules, giving Infinity or NaN without
            // throwing.
            if ((value instanceof Number) && (otherValue instanceof Number)) {
                values[i] = ((Number)value).doubleValue() / ((Number)otherValue).doubleValue();
            }
        }
        return new IndexedSeries<K, Double>(getName() + "/" + other.getName(), values, (K[]) objects);
    }

    @Override
    public Series<K, Double> multiply(Series<K, V> other) {
        final Set<K> keys = new HashSet<K>();
        for (K key : keys()) {
            keys.add(key);
        }
        for (K key : other.keys()) {
            keys.add(key);
        }

        Object[] objects = keys.toArray();

        Double[] values = new Double[keys.size()];
        for (int i = 0; i < objects.length; i++) {
            final K key = (K) objects[i];
            final Object value = get(key);
            final Object otherValue = other.get(key);

            // A key missing from either side gives null here, as in divide and subtract, rather
            // than counting as 1 or 0.
            if ((value instanceof Number) && (otherValue instanceof Number)) {
                values[i] = ((Number)value).doubleValue() * ((Number)otherValue).doubleValue();
            }
        }
        return new IndexedSeries<K, Double>(getName() + "*" + other.getName(), values, (K[]) objects);
    }

    @Override
    public Series<K, Double> subtract(Series<K, V> other) {
        final Set<K> keys = new HashSet<K>();
        for (K key : keys()) {
            keys.add(key);
        }
        for (K key : other.keys()) {
            keys.add(key);
        }

        Object[] objects = keys.toArray();

        Double[] values = new Double[keys.size()];
        for (int i = 0; i < objects.length; i++) {
            final K key = (K) objects[i];
            final Object value = get(key);
            final Object otherValue = other.get(key);

            if ((value instanceof Number) && (otherValue instanceof Number)) {
                values[i] = ((Number)value).doubleValue() - ((Number)otherValue).doubleValue();
            }
        }
        return new IndexedSeries<K, Double>(getName() + "-" + other.getName(), values, (K[]) objects);
    }

    @Override
    public Series<K, Double> add(Series<K, V> other) {
        final Set<K> keys = new HashSet<K>();
        for (K key : keys()) {
            keys.add(key);
        }
        for (K key : other.keys()) {
            keys.add(key);
        }

        Object[] objects = keys.toArray();

        Double[] values = new Double[keys.size()];
        for (int i = 0; i < objects.length; i++) {
            final K key = (K) objects[i];
            final Object value = get(key);
            final Object otherValue = other.get(key);

            // Unlike the other operations, a missing side does not void the result: 5 and 2 give
            // 7.0, and 5 and a missing value give 5.0, while a non-numeric non-null value on
            // either side leaves the slot null.
            if ((value instanceof Number) && (otherValue instanceof Number)) {
                values[i] = ((Number)value).doubleValue() + ((Number)otherValue).doubleValue();
            } else if ((value instanceof Number) && (otherValue == null)) {
                values[i] = ((Number)value).doubleValue();
            } else if ((otherValue instanceof Number) && (value == null)) {
                values[i] = ((Number)otherValue).doubleValue();
            }
        }
        return new IndexedSeries<K, Double>(getName() + "+" + other.getName(), values, (K[]) objects);
    }

    @Override
    public K indexMax() {
        return null;
    }

    @Override
    public K indexMin() {
        return null;
    }

    @Override
    public Integer countUnique() {
        return null;
    }

    @Override
    public V max() {
        // The first non-null Comparable value in keys() order seeds the maximum and only a
        // strictly greater one replaces it, so ties keep the earliest; non-Comparable values are
        // skipped and an all-null series returns null.
        V max = null;
        for (K key : keys()) {
            V value = get(key);
            if ((value != null) && (value instanceof Comparable)) {
                if ((max == null) || (((Comparable)value).compareTo(max) > 0)) {
                    max = value;
                }
            }
        }
        return max;
    }

    @Override
    public V min() {
        V min = null;
        for (K key : keys()) {
            V value = get(key);
            if ((value != null) && (value instanceof Comparable)) {
                if ((min == null) || (((Comparable)value).compareTo(min) < 0)) {
                    min = value;
                }
            }
        }
        return min;
    }

    @Override
    public V median() {
        return null;
    }

    @Override
    public Double meanAbsoluteDeviation() {
        return null;
    }

    @Override
    public Double mean() {
        // count() includes every non-null value while sum() adds only Numbers, so for values 2, 4
        // and null the mean is 6.0 / 2 = 3.0, and a series with no non-null values returns null
        // instead of dividing by zero.
        final Integer count = count();
        final Double sum = sum();
        return ((count != null) && (count > 0)) ? sum / count : null;
    }

    @Override
    public Integer count() {
        int count = 0;
        for (Object key : keys()) {
            Object value = get((K) key);
            if (value != null) {
                count++;
            }
        }
        return count;
    }

    @Override
    public Double sum() {
        // Non-numeric values are skipped, and an empty series sums to 0.0 rather than null.
        double sum = 0;
        for (Object key : keys()) {
            Object value = get((K) key);
            if ((value != null) && (value instanceof Number)) {
                sum += ((Number) value).doubleValue();
            }
        }
        return sum;
    }

    @Override
    public void print() {
        for (K key : keys()) {
            V value = get(key);
            System.out.println(key + "\t" + value);
        }
        System.out.println("Name: " + getName() + ", type: " + getType());
    }

    @Override
    public String toString() {
        return getName().toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by name alone, whatever the keys, values or type, which matches hashCode; a
        // null name throws NullPointerException here.
        if (this == obj) return true;
        if (!(obj instanceof Series)) return false;

        Series series = (Series) obj;

        return getName().equals(series.getName());
    }

    /**
     * Stricter comparison than equals: name, type and the keys in iteration order must all match,
     * but the values themselves are never compared.
     */
    public boolean identitcal(Series obj) {
        if (this == obj) return true;
        if (!(obj instanceof Series)) return false;

        Series series = (Series) obj;

        if (!getName().equals(series.getName())) return false;
        if (!getType().equals(series.getType())) return false;

        final Iterator iterator0 = keys().iterator();
        final Iterator iterator1 = series.keys().iterator();
        // Walks both key sequences in step; either one running out before the other returns false,
        // so keys 0,1 against 0,1,2 differ.
        while (iterator0.hasNext()) {
            if (!iterator1.hasNext()) return false;

            if (!Objects.equals(iterator0.next(), iterator1.next())) return false;
        }

        return !iterator1.hasNext();
    }

    @Override
    public int hashCode() {
        // The assert fires only when assertions are enabled; otherwise a null name throws
        // NullPointerException.
        assert getName() != null : getClass();

        return getName().hashCode();
    }
}
