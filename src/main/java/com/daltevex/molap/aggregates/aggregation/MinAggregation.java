/*
 * Reads the smallest value of a series in a group from the cuboid's distributive statistics; the
 * result is typed like the series.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

/**
 * Returns the minimum value of all non-null values.
 */
public class MinAggregation extends AbstractAggregation {

    private final Series series;

    public MinAggregation(Series series) {
        this.series = series;
    }

    @Override
    public Class getType() {
        return series.getType();
    }

    @Override
    public Object compute(Cuboid cuboid, Group group) {
        return cuboid.getDistributiveStatistics(group, series, null).getMinimum();
    }

    /**
     * Builds statistics over the whole series, with no cuboid or group, and returns their minimum.
     */
    public Number getValue() {
        return new DistributiveStatistics(series).getMinimum();
    }

    @Override
    public String toString() {
        return "Min(" + series.getName() + ")";
    }

}
