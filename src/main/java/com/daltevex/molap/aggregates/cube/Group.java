package com.daltevex.molap.aggregates.cube;

/**
 * A group of a cuboid, identified by its path: one value for each dimension of the cuboid.
 */
public interface Group {

    /**
     * The group one level up, with the last value dropped.
     */
    Group drillUp();

    /**
     * The group one level down, with <code>object</code> appended to the path.
     */
    Group drillDown(Object object);

    Object getLast();

    Object getPath(int index);

    Object[] getPath();

    int getPathLength();

    boolean startsWith(Group group);

}
