/*
 * Counts the distinct values of a series in a group from the cuboid's distinct set, keeping null
 * as a value of its own.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

import java.util.Set;

/**
 * Returns the number of distinct items in the series, including null.
 */
public class CountDistinctWithNullAggregation extends AbstractAggregation {

    private final Series series;

    public CountDistinctWithNullAggregation(Series series) {
        this.series = series;
    }

    @Override
    public Class getType() {
        return Integer.class;
    }

    @Override
    public Object compute(Cuboid cuboid, Group group) {
        final Set distinct = cuboid.getDistinct(group, series);
        if (distinct != null) {
            // Every set element counts, so {a, b, null} gives 3, one more than
            // CountDistinctAggregation returns for the same set.
            return distinct.size();
        }
        return null;
    }

    @Override
    public String toString() {
        return "CountDistinctWithNull(" + series.getName() + ")";
    }

}
