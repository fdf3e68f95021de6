/*
 * Returns a univariate statistics object built from a group's rows and a series, not a single
 * number, so callers read what they need from it, as MedianAggregation reads the median.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cube.UnivariateStatistics;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

public class UnivariateStatisticsAggregation extends AbstractAggregation {

    private final Series series;

    public UnivariateStatisticsAggregation(Series series) {
        this.series = series;
    }

    @Override
    public Class getType() {
        return UnivariateStatistics.class;
    }

    @Override
    public Object compute(Cuboid cuboid, Group group) {
        final Iterable rows = cuboid.getRows(group);
        // A group without rows gives null. Because the result is not a Number, the arithmetic
        // combinators yield null for it.
        if (rows != null) {
            return new UnivariateStatistics(rows, series);
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return "UnivariateStatistics(" + series.getName() + ")";
    }

}
