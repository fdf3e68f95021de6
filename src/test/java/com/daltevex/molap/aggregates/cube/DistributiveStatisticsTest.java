/*
 * Builds statistics over chosen rows of a series, optionally through a row filter, and adds them
 * into an empty DistributiveStatistics. It checks the combined count, sum, sum of squares and
 * extremes, and the mean, variance and standard deviation derived from them.
 */
package com.daltevex.molap.aggregates.cube;

import com.daltevex.molap.series.Series;
import com.daltevex.molap.series.SeriesFactory;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * A group's statistics are merged from those of its child groups.
 */
public class DistributiveStatisticsTest {

    @Test
    public void mergesChildStatistics() {
        final Series<Integer, Object> series = SeriesFactory.create("x", new Object[] {1.0, 3.0, null, 4, 7.0});
        final DistributiveStatistics merged = new DistributiveStatistics();
        // A null filter keeps both rows, 1.0 and 3.0; the empty statistics added next leaves the
        // totals unchanged.
        merged.add(new DistributiveStatistics(series, Arrays.asList(0, 1), null));
        merged.add(new DistributiveStatistics());
        // the filter drops row 4 (7.0)
        merged.add(new DistributiveStatistics(series, Arrays.asList(2, 3, 4), row -> (Integer) row != 4));

        // values 1, 3 and 4: sum 8, squares 26, variance 26/3 - (8/3)^2 = 14/9
        assertEquals(3, merged.getCount());
        assertEquals(8.0, merged.getSum(), 0);
        assertEquals(26.0, merged.getUncorrectedSumOfSquares(), 0);
        // Extremes come back as the stored objects: 1.0 stays a Double and 4 stays an Integer.
        assertEquals(1.0, merged.getMinimum());
        assertEquals(4, merged.getMaximum());
        assertEquals(8.0 / 3, merged.getMean(), 1e-12);
        assertEquals(14.0 / 9, merged.getVariance(), 1e-12);
        assertEquals(Math.sqrt(14.0 / 9), merged.getStandardDeviation(), 1e-12);
    }

    @Test
    public void equalValuesHaveNoDeviation() {
        final Series<Integer, Object> series = SeriesFactory.create("v", new Object[] {7.7, 7.7, 7.7});
        final DistributiveStatistics statistics = new DistributiveStatistics(series, Arrays.asList(0, 1, 2), null);
        // 7.7 is not exact in binary, so the first test's formula (sum of squares over n minus the
        // squared mean) need not cancel in floating point. The delta of 0 still demands exactly
        // 0.0.
        assertEquals(0.0, statistics.getVariance(), 0);
        assertEquals(0.0, statistics.getStandardDeviation(), 0);
    }
}
