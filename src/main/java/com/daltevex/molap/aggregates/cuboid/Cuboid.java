package com.daltevex.molap.aggregates.cuboid;

import com.daltevex.molap.aggregates.cube.Cube;
import com.daltevex.molap.aggregates.cube.Dimensions;
import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.series.Series;

import java.util.Set;

/**
 * The groups of a cube for one combination of dimensions, dice and structure.
 */
public interface Cuboid {

    /**
     * The value of a collapsed level: all kept rows of a parent group fall into one child group
     * keyed by it.
     */
    Object ALL = new Object() {
        @Override
        public String toString() {
            return "ALL";
        }
    };

    void setDirty(boolean dirty);

    Cuboid drillDown(Object... dimensions);

    Cuboid drillUp();

    Cuboid slice(Object value);

    Cuboid dice(Set<Object> values);

    Cuboid collapse();

    Cube getCube();

    Dimensions getDimensions();

    Iterable<Group> getGroups();

    Iterable<Group> getGroupsStartingWith(Group parentGroup);

    int getGroupsStartingWithCount(Group parentGroup);

    int getGroupsCount();

    Set<Object> getValues();

    Iterable<Object> getRows(Group group);

    DistributiveStatistics getDistributiveStatistics(Group group, Series series, DistributiveStatistics.RowFilter filter);

    Set<Object> getDistinct(Group group, Series series);

}
