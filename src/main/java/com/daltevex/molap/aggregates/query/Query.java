package com.daltevex.molap.aggregates.query;

import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.cube.Dimensions;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.dataframe.DataFrame;

import java.util.List;
import java.util.Set;

/**
 * A query over a cube: groups of a cuboid with the values of its aggregations. The operations
 * return a new query derived from this one.
 */
public interface Query {

    Query drillDown(Object... elements);

    Query drillUp();

    Query slice(Object value);

    Query dice(Set<Object> elements);

    Query pivot(Aggregation aggregation, Object[] values);

    Query pivot(Aggregation aggregation);

    Query collapse();

    Query order(Aggregation... aggregations);

    Query on(Cuboid... cuboids);

    DataFrame asDataFrame(boolean includeDimensions);

    Object getValue(Group group, Aggregation aggregation);

    Dimensions getDimensions();

    Aggregation[] getAggregations();

    List<Group> getGroups();

    Cuboid getCuboid();

    void setDice(Set<Object> items);

    void addQueryListener(QueryListener queryListener);

    void addWeakQueryListener(QueryListener queryListener);

    void removeQueryListener(QueryListener queryListener);

    void removeQueryListeners();

}
