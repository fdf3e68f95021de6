/*
 * Computes a variance per group from the cuboid's distributive statistics of a series, optionally
 * taking the divisor from a second count series.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

public class VarianceAggregation extends AbstractAggregation {

    private final Series series;
    private final Series countSeries;

    public VarianceAggregation(Series series) {
        this.series = series;
        this.countSeries = null;
    }

    public VarianceAggregation(Series series, Series countSeries) {
        this.series = series;
        this.countSeries = countSeries;
    }

    @Override
    public Class getType() {
        return Double.class;
    }

    @Override
    public Object compute(Cuboid cuboid, Group group) {
        final DistributiveStatistics distributiveStatistics = cuboid.getDistributiveStatistics(group, series, null);
        // The explicit formula runs only with a count series and a non-null mean. It divides the
        // series' uncorrected sum of squares by the count of the count series' entries, not by
        // their sum as StdDevAggregation does, and subtracts the squared mean. For example, 14 / 3
        // − 2² ≈ 0.667.
        if (countSeries != null && distributiveStatistics.getMean() != null) {
            final DistributiveStatistics countStatistics = cuboid.getDistributiveStatistics(group, countSeries, null);
            final Double uncorrected = distributiveStatistics.getUncorrectedSumOfSquares();
            final long count = countStatistics.getCount();
            final Double mean = distributiveStatistics.getMean();
            return uncorrected / count - (mean * mean);
        } else {
            // Without a countSeries, or with no numbers (null), the variance comes straight from
            // the statistics.
            return distributiveStatistics.getVariance();
        }
    }

    @Override
    public String toString() {
        return "Variance(" + series.getName() + ")";
    }

}
