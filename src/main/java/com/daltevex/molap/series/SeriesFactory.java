/*
 * A single shared factory whose static create methods forward to private builders that choose a
 * series implementation from the input's type. The named overloads pick IndexedSeries,
 * ByteDictionarySeries or ShortDictionarySeries by the static type of the third argument. The
 * unnamed varargs form chooses by the runtime array type, and the double path by whether a mask is
 * given.
 */
package com.daltevex.molap.series;

public class SeriesFactory {
    private final static SeriesFactory INSTANCE = new SeriesFactory();

    public static SeriesFactory getInstance() {
        return INSTANCE;
    }

    private SeriesFactory() {}

    public static <V> MutableSeries<Integer, V> create(V... values) {
        return getInstance().buildDefault(values);
    }

    public static MutableSeries<Integer, Double> createDouble(double[] values, boolean[] valid) {
        // A null mask keeps the primitive DoubleSeries; otherwise the boxed builder below is used.
        return valid == null ? getInstance().buildDouble(values) : getInstance().buildDouble(values, valid);
    }

    public static MutableSeries<Integer, Integer> createInteger(int[] values, boolean[] valid) {
        // The mask is passed through even when null, which IntegerSeries reads as every row
        // present.
        return getInstance().buildInteger(values, valid);
    }

    public static <V> MutableSeries<Integer, V> create(Object name, V... values) {
        // Always a DefaultSeries, even for Integer values, unlike the unnamed form.
        return getInstance().buildDefault(name, values);
    }

    public static <K,V> Series<K, V> create(Object name, V[] values, K[] keys) {
        return getInstance().buildIndexed(name, values, keys);
    }

    public static <V> Series<Integer, V> create(Object name, V[] dictionary, byte[] codes) {
        return getInstance().buildByteDictionary(name, dictionary, codes);
    }

    public static <V> Series<Integer, V> create(Object name, V[] dictionary, short[] codes) {
        return getInstance().buildShortDictionary(name, dictionary, codes);
    }

    private <V> MutableSeries<Integer, V> buildDefault(V... values) {
        // Tests the runtime array type, so an Integer[] goes to IntegerSeries and keeps its nulls
        // through the mask, while a Number[] holding Integers stays a DefaultSeries.
        if (values.getClass().getComponentType() == Integer.class) {
            return (MutableSeries) new IntegerSeries((Integer[]) values);
        } else {
            return new DefaultSeries<V>(values);
        }
    }

    private <V> MutableSeries<Integer, Double> buildDouble(double... values) {
        return new DoubleSeries(values);
    }

    /**
     * DoubleSeries cannot hold null, so values with a validity mask go to a DefaultSeries with null
     * in each invalid slot.
     */
    private MutableSeries<Integer, Double> buildDouble(double[] values, boolean[] valid) {
        final Double[] objects = new Double[values.length];
        for (int i = 0; i < values.length; i++) {
            // For values {1.5, 2.0} and valid {true, false} the series holds {1.5, null}; valid
            // must be at least as long as values.
            objects[i] = valid[i] ? values[i] : null;
        }
        return new DefaultSeries<Double>(objects);
    }

    private <V> MutableSeries<Integer, Integer> buildInteger(int[] values, boolean[] valid) {
        return new IntegerSeries(values, valid);
    }

    private <V> MutableSeries<Integer, V> buildDefault(Object name, V[] values) {
        return new DefaultSeries<V>(name, values);
    }

    private <K,V> Series<K, V> buildIndexed(Object name, V[] values, K[] keys) {
        return new IndexedSeries<K,V>(name, values, keys);
    }

    private <V> Series<Integer, V> buildByteDictionary(Object name, V[] dictionary, byte[] codes) {
        return new ByteDictionarySeries<V>(name, dictionary, codes);
    }

    private <V> Series<Integer, V> buildShortDictionary(Object name, V[] dictionary, short[] codes) {
        return new ShortDictionarySeries<V>(name, dictionary, codes);
    }
}
