/*
 * Finds the median of a series in a group by reading the group's rows from the cuboid and building
 * univariate statistics over them, without using distributive statistics.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cube.UnivariateStatistics;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

/**
 * Returns the median of all non-null values.
 */
public class MedianAggregation extends AbstractAggregation {

    private final Series series;

    public MedianAggregation(Series series) {
        this.series = series;
    }

    @Override
    public Class getType() {
        return Number.class;
    }

    @Override
    public Object compute(Cuboid cuboid, Group group) {
        final Iterable rows = cuboid.getRows(group);
        // A group for which the cuboid returns no rows gives null.
        if (rows != null) {
            return new UnivariateStatistics(rows, series).getMedian();
        }
        return null;
    }

    @Override
    public String toString() {
        return "Median(" + series.getName() + ")";
    }

}
