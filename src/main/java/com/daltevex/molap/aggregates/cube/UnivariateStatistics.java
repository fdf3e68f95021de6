package com.daltevex.molap.aggregates.cube;

import com.daltevex.molap.series.Series;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Univariate statistics.
 * <p/>
 * This object contains the univariate statistics from a data frame or series. The instance stores a sorted list of the
 * values.
 */
public class UnivariateStatistics implements Comparable<UnivariateStatistics> {

    /**
     * Holds the original Number objects, sorted by their double value once construction ends.
     */
    private final List<Number> values = new ArrayList<Number>();
    /**
     * Stays null until a finite number is seen. getSum therefore returns null, not 0, when there
     * are no usable values.
     */
    private Double sum;
    private long count;

    /**
     * Create a new <code>UnivariateStatistics</code> instance from the specified <code>series</code>.
     * <code>Infinite</code> and <code>NaN</code> are ignored.
     *
     * @param series the series
     */
    public UnivariateStatistics(Series series) {
        for (Object key : series.keys()) {
            final Object value = series.get(key);
            // Nulls, non-numbers, infinities and NaN are skipped. They affect neither count, sum,
            // nor the order statistics.
            if (value != null && value instanceof Number) {
                final Number number = (Number) value;
                final double doubleValue = number.doubleValue();
                if (!Double.isInfinite(doubleValue) && !Double.isNaN(doubleValue)) {
                    values.add(number);
                    if (sum != null) {
                        sum += number.doubleValue();
                    } else {
                        sum = number.doubleValue();
                    }
                    count++;
                }
            }
        }
        Collections.sort(values, new Comparator<Number>() {
            @Override
            public int compare(Number n0, Number n1) {
                return Double.compare(n0.doubleValue(), n1.doubleValue());
            }
        });
    }

    /**
     * Same filtering as the series constructor, but it reads only the given rows, in iteration
     * order.
     */
    public <Row> UnivariateStatistics(Iterable<Row> rows, Series<Row, ?> series) {
        for (Row row : rows) {
            final Object value = series.get(row);
            if (value != null && value instanceof Number) {
                final Number number = (Number) value;
                final double doubleValue = number.doubleValue();
                if (!Double.isInfinite(doubleValue) && !Double.isNaN(doubleValue)) {
                    values.add(number);
                    if (sum != null) {
                        sum += number.doubleValue();
                    } else {
                        sum = number.doubleValue();
                    }
                    count++;
                }
            }
        }
        Collections.sort(values, new Comparator<Number>() {
            @Override
            public int compare(Number n0, Number n1) {
                return Double.compare(n0.doubleValue(), n1.doubleValue());
            }
        });
    }

    public Number getMinimum() {
        return values.size() > 0 ? values.get(0) : null;
    }

    public Number getMaximum() {
        return values.size() > 0 ? values.get(values.size() - 1) : null;
    }

    public Double getMean() {
        return count > 0 ? sum / count : null;
    }

    public Number getMedian() {
        if (values.size() > 0) {
            // For an odd size, e.g. 5 values, middle is 2, the third value. For {1, 3, 5, 7},
            // middle is 2 and the result is (3 + 5) / 2 = 4.
            final int middle = values.size() / 2;
            if (values.size() % 2 == 1) {
                return values.get(middle);
            }
            // even count: average of the two middle values
            return (values.get(middle - 1).doubleValue() + values.get(middle).doubleValue()) / 2.0;
        }
        return null;
    }

    public long getN() {
        return count;
    }

    public Double getSum() {
        return sum;
    }

    /**
     * Returns the p-th percentile from this list. The p-th percentile is the value 'x' such that p% of the data values
     * fall at or below 'x'.
     *
     * @param p the percentile in the range [0, 100]
     * @return the p-th percentile
     */
    public Double getPercentile(double p) {
        double n = values.size();
        if (n > 0) {
            // Uses position p(n + 1) / 100 with linear interpolation between neighbours. For n = 4
            // and p = 50 this gives 2.5, so k = 2 and d = 0.5, and the result is the 2nd value
            // plus half the gap to the 3rd.
            double insertionPoint = p * (n + 1) / 100.;
            double vk = Math.floor(insertionPoint);
            final int k = (int) vk;
            final double d = insertionPoint - vk;
            // Positions below 1 clamp to the minimum, and positions at or beyond n clamp to the
            // maximum. This keeps k - 1 and k inside the list.
            if (insertionPoint < 1) {
                return values.get(0).doubleValue();
            }
            if (insertionPoint >= n) {
                return values.get(values.size() - 1).doubleValue();
            }
            double dk = values.get(k - 1).doubleValue();
            return dk + d * (values.get(k).doubleValue() - dk);

        } else {
            return null;
        }
    }

    /**
     * Compares the mean values of the two objects.
     *
     * @param statistics the other statistics object
     * @return -1, 0, or 1
     */
    @Override
    public int compareTo(UnivariateStatistics statistics) {
        // Returns 1 whenever either mean is missing or the argument is null. Two empty instances
        // therefore each compare greater than the other.
        if (statistics == null || getMean() == null) {
            return 1;
        } else {
            final Double mean = statistics.getMean();
            if (mean != null) {
                return getMean().compareTo(mean);
            } else {
                return 1;
            }
        }
    }

    @Override
    public String toString() {
        return "UnivariateStatistics{" +
                "count=" + count +
                ", min=" + getMinimum() +
                ", median=" + getMedian() +
                ", mean=" + getMean() +
                ", max=" + getMaximum() +
                '}';
    }
}
