/*
 * Computes a standard deviation per group from the cuboid's distributive statistics. It reads the
 * result directly from the series' statistics, or combines three summed series when sum and count
 * series are given.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

/**
 * Returns the standard deviation of all non-null values.
 */
public class StdDevAggregation extends AbstractAggregation {

    private final Series series;
    /**
     * Both fields stay null with the one-argument constructor. Because compute checks only
     * countSeries, the three-argument form needs a non-null sumSeries as well.
     */
    private final Series sumSeries;
    private final Series countSeries;

    public StdDevAggregation(Series series) {
        this.series = series;
        this.sumSeries = null;
        this.countSeries = null;
    }

    public StdDevAggregation(Series series, Series sumSeries, Series countSeries) {
        this.series = series;
        this.sumSeries = sumSeries;
        this.countSeries = countSeries;
    }

    @Override
    public Class getType() {
        return Double.class;
    }

    @Override
    public Object compute(Cuboid cuboid, Group group) {
        final DistributiveStatistics distributiveStatistics = cuboid.getDistributiveStatistics(group, series, null);
        // With a count series, the mean is Σsum / Σcount and the result is sqrt(Σseries / Σcount −
        // mean²), all sums being taken over the group. For example, sums of 20, 6 and 3 give a
        // mean of 2 and sqrt(20/3 − 4) ≈ 1.633.
        if (countSeries != null) {
            final DistributiveStatistics countStatistics = cuboid.getDistributiveStatistics(group, countSeries, null);
            final DistributiveStatistics sumStatistics = cuboid.getDistributiveStatistics(group, sumSeries, null);
            final Double sum = sumStatistics.getSum();
            final Double count = countStatistics.getSum();
            final Double mean = sum / count;
            final Double uncorrected = distributiveStatistics.getSum();
            return Math.sqrt(uncorrected / count - (mean * mean));
        } else {
            return distributiveStatistics.getStandardDeviation();
        }
    }

    @Override
    public String toString() {
        return "StdDev(" + series.getName() + ")";
    }

}
