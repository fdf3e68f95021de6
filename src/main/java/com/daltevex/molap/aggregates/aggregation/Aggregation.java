/*
 * Contract for a named, typed value computed for one group of a cuboid, plus four combinators that
 * build new aggregations from this one and another.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;

public interface Aggregation<E> {

    Aggregation as(String name);

    String getName();

    Class getType();

    E compute(Cuboid cuboid, Group group);

    Aggregation add(Aggregation aggregation);
    Aggregation substract(Aggregation aggregation);
    Aggregation multiply(Aggregation aggregation);
    Aggregation divide(Aggregation aggregation);

}
