package com.daltevex.molap.aggregates;

import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.dataframe.DataFrame;

import java.util.Set;

/**
 * Data frame of aggregated values: one row per group, one column per dimension and aggregation.
 * Each operation returns a new frame and leaves this one unchanged.
 *
 * @param <C> the column type of the aggregated data frame, used to name the dimensions
 */
public interface AggregateDataFrame<C> extends DataFrame<Group, String, Object> {

    public Cuboid getCuboid();

    public AggregateDataFrame<C> drillDown(C... columns);

    public AggregateDataFrame<C> drillUp();

    public AggregateDataFrame<C> slice(Object value);

    public AggregateDataFrame<C> dice(Set<Object> values);

    public AggregateDataFrame<C> collapse();

    public AggregateDataFrame<C> order(Aggregation... by);

    public AggregateDataFrame<C> pivot(Aggregation by);

    public AggregateDataFrame<C> on(Cuboid... cuboids);
}
