/*
 * Picks one value of a series for a group from the cuboid's distinct set; the result is typed like
 * the series.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

import java.util.Set;

/**
 * Returns the first distinct item in the series
 */
public class FirstAggregation extends AbstractAggregation {

    private final Series series;

    public FirstAggregation(Series series) {
        this.series = series;
    }

    @Override
    public Class getType() {
        return series.getType();
    }

    @Override
    public Object compute(Cuboid cuboid, Group group) {
        final Set distinct = cuboid.getDistinct(group, series);
        if (distinct != null && !distinct.isEmpty()) {
            // Returns whichever element the set's iterator yields first, which may itself be null;
            // an empty or missing set also gives null.
            return distinct.iterator().next();
        }
        return null;
    }

    @Override
    public String toString() {
        return "First(" + series.getName() + ")";
    }

}
