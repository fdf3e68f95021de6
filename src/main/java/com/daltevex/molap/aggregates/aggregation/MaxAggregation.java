/*
 * Reads the largest value of a series in a group from the cuboid's distributive statistics; the
 * result is typed like the series.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

/**
 * Returns the maximum value of all non-null values.
 */
public class MaxAggregation extends AbstractAggregation {

    private final Series series;

    public MaxAggregation(Series series) {
        this.series = series;
    }

    @Override
    public Class getType() {
        return series.getType();
    }

    @Override
    public Object compute(Cuboid cuboid, Group group) {
        return cuboid.getDistributiveStatistics(group, series, null).getMaximum();
    }

    /**
     * Builds statistics over the whole series, with no cuboid or group, and returns their maximum.
     */
    public Number getValue() {
        return new DistributiveStatistics(series).getMaximum();
    }

    @Override
    public String toString() {
        return "Max(" + series.getName() + ")";
    }

}
