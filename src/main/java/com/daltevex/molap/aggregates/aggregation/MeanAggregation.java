/*
 * Averages a series over a group by dividing the sum by the count, both taken from the cuboid's
 * distributive statistics for that group.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

/**
 * Returns the mean of all non-null values.
 */
public class MeanAggregation extends AbstractAggregation {

    private final Series series;

    public MeanAggregation(Series series) {
        this.series = series;
    }

    @Override
    public Class getType() {
        return Double.class;
    }

    @Override
    public Object compute(Cuboid cuboid, Group group) {
        final DistributiveStatistics distributiveStatistics = cuboid.getDistributiveStatistics(group, series, null);
        // A group with no counted values gives null instead of dividing by zero. Otherwise the
        // result is sum over count; for example, a sum of 9.0 over a count of 4 gives 2.25.
        if (distributiveStatistics.getCount() > 0) {
            return distributiveStatistics.getSum() / distributiveStatistics.getCount();
        }
        return null;
    }

    @Override
    public String toString() {
        return "Mean(" + series.getName() + ")";
    }

}
