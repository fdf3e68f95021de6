/*
 * Keeps a running sum per bin in a Trove double map, adding or subtracting the numeric value the
 * series holds for a row. Rows whose value is missing or not a Number leave the bin untouched, and
 * both methods return the bin's resulting sum.
 */
package com.daltevex.molap.subset;

import com.daltevex.molap.series.Series;

import gnu.trove.map.TObjectDoubleMap;

public class SumReducer<Row, Bin> implements Reducer<Row, Bin> {
    private final Series<Row,?> series;

    public SumReducer(final Series<Row, Bin> series) {
        this.series = series;
    }

    @Override
    public double add(final TObjectDoubleMap<Bin> bins, final Bin bin, final Row row) {
        // A bin not yet in the map reads as the map's no-entry value, and the sum starts from
        // that.
        double sum = bins.get(bin);

        final Number number = getNumber(row);
        if (number != null) {
            sum += number.doubleValue();
            bins.put(bin, sum);
        }

        return sum;
    }

    @Override
    public double remove(final TObjectDoubleMap<Bin> bins, final Bin bin, final Row row) {
        double sum = bins.get(bin);

        final Number number = getNumber(row);
        if (number != null) {
            sum -= number.doubleValue();
            bins.put(bin, sum);
        }

        return sum;
    }

    @Override
    public Number getNumber(final Row item) {
        final Object object = series.get(item);
        if (object instanceof Number) {
            return (Number) object;
        } else {
            return null;
        }
    }
}
