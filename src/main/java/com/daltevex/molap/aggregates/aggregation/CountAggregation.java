/*
 * Counts a series' entries for a group by asking the cuboid for that group's distributive
 * statistics over the series, with no row filter.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

/**
 * Returns the number of items in the series that have a non-null value.
 */
public class CountAggregation extends AbstractAggregation {

    private final Series series;

    public CountAggregation(Series series) {
        this.series = series;
    }

    @Override
    public Class getType() {
        return Long.class;
    }

    @Override
    public Object compute(Cuboid cuboid, Group group) {
        final DistributiveStatistics distributiveStatistics = cuboid.getDistributiveStatistics(group, series, null);
        // When the cuboid returns no statistics for the group, the count is null rather than zero,
        // so callers can tell a missing group from an empty one.
        if (distributiveStatistics != null) {
            return distributiveStatistics.getCount();
        }
        return null;
    }

    @Override
    public String toString() {
        return "Count(" + series.getName() + ")";
    }

}
