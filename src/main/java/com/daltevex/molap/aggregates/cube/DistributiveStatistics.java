package com.daltevex.molap.aggregates.cube;

import com.daltevex.molap.series.Series;

/**
 * Distributive statistics: count, sum, sum of squares, minimum and maximum. The statistics of a
 * group are merged from those of its child groups with {@link #add(DistributiveStatistics)}, so
 * the rows are read only once.
 * <p/>
 * The count takes every non-null value; the sums, minimum and maximum take only the Numbers.
 */
public class DistributiveStatistics {

    /**
     * Says whether a row counts for the statistics.
     */
    public interface RowFilter {
        boolean isValid(Object row);
    }

    private long count;
    /**
     * Both sums stay null until a number is seen, so getSum returns null, not 0, when there are
     * no numbers.
     */
    private Double sum;
    private Double sumOfSquares;
    /**
     * The original Number objects, compared by their double value.
     */
    private Number minimum;
    private Number maximum;

    /**
     * Empty statistics, to be filled with {@link #add(DistributiveStatistics)}.
     */
    public DistributiveStatistics() {
    }

    /**
     * Statistics over every value of the series.
     */
    public DistributiveStatistics(Series series) {
        for (Object key : series.keys()) {
            add(series.get(key));
        }
    }

    /**
     * Statistics over the values of the given rows of the series. A null filter takes every row.
     */
    public DistributiveStatistics(Series series, Iterable rows, RowFilter filter) {
        for (Object row : rows) {
            if (filter == null || filter.isValid(row)) {
                add(series.get(row));
            }
        }
    }

    private void add(Object value) {
        if (value != null) {
            count++;
            if (value instanceof Number) {
                final Number number = (Number) value;
                final double doubleValue = number.doubleValue();
                sum = sum != null ? sum + doubleValue : doubleValue;
                sumOfSquares = sumOfSquares != null ? sumOfSquares + doubleValue * doubleValue : doubleValue * doubleValue;
                if (minimum == null || doubleValue < minimum.doubleValue()) {
                    minimum = number;
                }
                if (maximum == null || doubleValue > maximum.doubleValue()) {
                    maximum = number;
                }
            }
        }
    }

    /**
     * Merges the statistics of a child group into these.
     */
    public void add(DistributiveStatistics statistics) {
        count += statistics.count;
        if (statistics.sum != null) {
            sum = sum != null ? sum + statistics.sum : statistics.sum;
            sumOfSquares = sumOfSquares != null ? sumOfSquares + statistics.sumOfSquares : statistics.sumOfSquares;
        }
        if (statistics.minimum != null && (minimum == null || statistics.minimum.doubleValue() < minimum.doubleValue())) {
            minimum = statistics.minimum;
        }
        if (statistics.maximum != null && (maximum == null || statistics.maximum.doubleValue() > maximum.doubleValue())) {
            maximum = statistics.maximum;
        }
    }

    /**
     * The number of non-null values.
     */
    public long getCount() {
        return count;
    }

    public Double getSum() {
        return sum;
    }

    public Number getMinimum() {
        return minimum;
    }

    public Number getMaximum() {
        return maximum;
    }

    public Double getMean() {
        return sum != null ? sum / count : null;
    }

    /**
     * Sum of the squared values, Σx².
     */
    public Double getUncorrectedSumOfSquares() {
        return sumOfSquares;
    }

    /**
     * Population variance, Σx²/n − mean², never below 0 (rounding can leave the difference a little
     * under it for equal values). For example, values 1 and 3 give 10/2 − 4 = 1.
     */
    public Double getVariance() {
        if (sum != null) {
            final double mean = getMean();
            return Math.max(0, sumOfSquares / count - mean * mean);
        }
        return null;
    }

    /**
     * Population standard deviation, the square root of the variance.
     */
    public Double getStandardDeviation() {
        final Double variance = getVariance();
        return variance != null ? Math.sqrt(variance) : null;
    }

}
