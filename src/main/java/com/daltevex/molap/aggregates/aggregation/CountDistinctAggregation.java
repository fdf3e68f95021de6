/*
 * Counts the distinct values of a series within a group, using the set the cuboid returns for that
 * group and series.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

import java.util.Set;

/**
 * Returns the number of distinct non-null items in the series.
 */
public class CountDistinctAggregation extends AbstractAggregation {

    private final Series series;

    public CountDistinctAggregation(Series series) {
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
            // Null counts as one set element, so it is taken off: {a, b, null} gives 2 and {null}
            // gives 0.
            return distinct.contains(null) ? distinct.size() - 1 : distinct.size();
        }
        return null;
    }

    @Override
    public String toString() {
        return "CountDistinct(" + series.getName() + ")";
    }

}
