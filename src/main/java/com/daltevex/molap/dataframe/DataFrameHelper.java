/*
 * Scans one column of a frame in a single pass and collects the minimum, maximum, sum and count of
 * its numeric and Date values into a ColumnStatistics. NaN and infinite Double or Float values are
 * skipped. Dates count as their epoch milliseconds. Values of any other type, and nulls, are
 * ignored.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.series.Series;

import java.util.Date;

@Deprecated
public class DataFrameHelper {

    @Deprecated
    public static <R, C> ColumnStatistics getColumnStatistics(DataFrame<R, C, ?> dataFrame, C columnKey) {
        Number currentMin = null;
        Number currentMax = null;
        double sum = 0;
        long totalCount = 0;

        // The column is fetched once as a Series, and each row key from rows() is then looked up
        // in it.
        Series values = dataFrame.getColumn(columnKey);
        for (Object row : dataFrame.rows()) {
            Object v = values.get(row);

            if (v != null) {
                if (v instanceof Number) {
                    Number x = (Number) v;
                    // Every kind of Number is compared and summed as a double, so long values
                    // beyond 2^53 may lose precision.
                    double doubleValue = x.doubleValue();
                    if (x instanceof Double) {
                        if (Double.isNaN(doubleValue) || Double.isInfinite(doubleValue)) {
                            continue;
                        }

                        // The comparisons are strict, so on ties the first value seen is kept.
                        if (currentMin == null || doubleValue < currentMin.doubleValue()) {
                            // The original object is kept, so an Integer minimum stays an Integer.
                            currentMin = x;
                        }

                        if (currentMax == null || doubleValue > currentMax.doubleValue()) {
                            currentMax = x;
                        }

                        sum += x.doubleValue();
                        totalCount++;
                    } else if (x instanceof Float) {
                        float floatValue = x.floatValue();
                        // The check uses the float value, but comparison and summing below use the
                        // widened double.
                        if (Float.isNaN(floatValue) || Float.isInfinite(floatValue)) {
                            continue;
                        }

                        if (currentMin == null || doubleValue < currentMin.doubleValue()) {
                            currentMin = x;
                        }

                        if (currentMax == null || doubleValue > currentMax.doubleValue()) {
                            currentMax = x;
                        }

                        sum += doubleValue;
                        totalCount++;
                    } else {
                        if (currentMin == null || doubleValue < currentMin.doubleValue()) {
                            currentMin = x;
                        }

                        if (currentMax == null || doubleValue > currentMax.doubleValue()) {
                            currentMax = x;
                        }

                        sum += doubleValue;
                        totalCount++;
                    }
                } else if (v instanceof Date) {
                    // The minimum or maximum then becomes a Long of milliseconds, compared on the
                    // same scale as any numbers in the column.
                    long millis = ((Date)v).getTime();
                    if (currentMin == null || millis < currentMin.doubleValue()) {
                        currentMin = millis;
                    }

                    if (currentMax == null || millis > currentMax.doubleValue()) {
                        currentMax = millis;
                    }

                    sum += millis;
                    totalCount++;
                }
            }
        }

        // Example: values 2, 5.0, null, "x" and NaN give min 2 (an Integer), max 5.0, sum 7.0 and
        // count 2. A column with no usable value gives null min and max, sum 0 and count 0.
        return new ColumnStatistics(currentMin, currentMax, sum, totalCount);
    }

    /**
     *
     * Column statistics.
     * 
     */
    public static class ColumnStatistics {

        private final Number min;

        private final Number max;

        private final double sum;

        private final long count;

        public ColumnStatistics(Number min, Number max, double sum, long count) {
            this.min = min;
            this.max = max;
            this.sum = sum;
            this.count = count;
        }

        public Number getMin() {
            return min;
        }

        public Number getMax() {
            return max;
        }

        public double getSum() {
            return sum;
        }

        public long getCount() {
            return count;
        }

        /**
         * Double division, so a count of 0 gives NaN instead of throwing; the example above gives
         * 3.5.
         */
        public double getMean() {
            return sum / count;
        }

        @Override
        public String toString() {
            return "ColumnStatistics{" +
                    "min=" + min +
                    ", max=" + max +
                    ", sum=" + sum +
                    ", count=" + count +
                    '}';
        }
    }
}
