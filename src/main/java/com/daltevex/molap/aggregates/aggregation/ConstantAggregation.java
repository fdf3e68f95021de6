/*
 * Yields the same stored value for every cuboid and group, ignoring both arguments; usable as a
 * literal operand, e.g. sum.divide(new ConstantAggregation(100)).
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;

/**
 * An aggregation that returns a constant value
 */
public class ConstantAggregation extends AbstractAggregation {

    private final Object value;

    public ConstantAggregation(Object value) {
        this.value = value;
    }

    @Override
    public Class getType() {
        return value != null ? value.getClass() : Object.class;
    }

    @Override
    public Object compute(Cuboid cuboid, Group group) {
        return value;
    }

    @Override
    public String toString() {
        return value != null ? value.toString() : "(null)";
    }

}
