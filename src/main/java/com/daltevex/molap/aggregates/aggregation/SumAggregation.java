/*
 * Sums a series over a group using the cuboid's distributive statistics, optionally restricted by
 * a row filter passed along to the cuboid.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

/**
 * Returns the sum of all non-null values.
 */
public class SumAggregation extends AbstractAggregation {

    private final Series series;
    /**
     * Null, as set by the one-argument constructor, is the same value the other aggregations pass
     * to the cuboid.
     */
    private final DistributiveStatistics.RowFilter rowFilter;

    public SumAggregation(Series series) {
        this(series, null);
    }

    public SumAggregation(Series series, DistributiveStatistics.RowFilter rowFilter) {
        this.series = series;
        this.rowFilter = rowFilter;
    }

    @Override
    public Class getType() {
        return Double.class;
    }

    @Override
    public Object compute(Cuboid cuboid, Group group) {
        final DistributiveStatistics distributiveStatistics = cuboid.getDistributiveStatistics(group, series, rowFilter);
        if (distributiveStatistics != null) {
            return distributiveStatistics.getSum();
        }
        return null;
    }

    @Override
    public String toString() {
        return "Sum(" + series.getName() + ")";
    }

}
