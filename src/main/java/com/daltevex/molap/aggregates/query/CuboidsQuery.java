/*
 * Lays out the groups of several cuboids side by side as a single query. On first use it merges
 * all the cuboids' dimensions into one set. It then wraps every group in a CuboidGroup that
 * remembers its source cuboid, so values are computed on the cuboid the group came from. Nothing
 * here listens to the cuboids or marks the query dirty again, so the merged result is built once.
 */
package com.daltevex.molap.aggregates.query;

import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.cube.ArrayGroup;
import com.daltevex.molap.aggregates.cube.Dimensions;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A CuboidsQuery is a read-only query based on an array of cuboids.
 */
public class CuboidsQuery extends AbstractQuery {

    private final Cuboid[] _cuboids;
    private final Aggregation[] _aggregations;
    private List<Group> _groups;
    private Dimensions _dimensions;

    public CuboidsQuery(Cuboid[] cuboids, Aggregation... aggregations) {
        assert cuboids != null;
        _cuboids = cuboids;
        _aggregations = aggregations;
    }

    private void updateGroups() {
        setDirty(false);
        Set<Object> dimensions = new HashSet<Object>();
        for (Cuboid cuboid: _cuboids) {
            // The set drops duplicate dimensions, and its iteration order, not the order of the
            // cuboids, fixes the order of the merged dimensions.
            Collections.addAll(dimensions, cuboid.getDimensions().path);
        }

        _dimensions = Dimensions.create(dimensions.toArray(new Object[dimensions.size()]));

        //TODO sort specific to cuboids?
        List<Group> groups = new ArrayList<Group>();
        for (Cuboid cuboid: _cuboids) {
            for (Group group: cuboid.getGroups()) {
                groups.add(new CuboidGroup(cuboid, _dimensions, group));
            }
        }
        _groups = groups;
    }

    @Override
    public Object getValue(Group superGroup, Aggregation aggregation) {
        // Groups must come from this query's getGroups, because the cast to CuboidGroup fails for
        // any other group.
        return aggregation.compute(((CuboidGroup) superGroup).getCuboid(), ((CuboidGroup) superGroup).getGroup());
    }

    @Override
    public Dimensions getDimensions() {
        if (isDirty()) {
            updateGroups();
        }
        return _dimensions;
    }

    @Override
    public Aggregation[] getAggregations() {
        return _aggregations;
    }

    @Override
    public List<Group> getGroups() {
        if (isDirty()) {
            updateGroups();
        }
        return _groups;
    }

    @Override
    public Cuboid getCuboid() {
        // No single cuboid stands behind the merged groups, so null is returned.
        return null;
    }

    @Override
    public void setDice(Set<Object> items) {
        // TODO
        // What does it mean for multiple cuboids to have different dice?
        // Maybe a CuboidsQuery should use a space-time cube instead of multiple cuboids.
        throw new UnsupportedOperationException();
    }

    private static class CuboidGroup extends ArrayGroup {

        private final Cuboid _cuboid;
        private final Dimensions _dimensions;
        private final Group _group;

        private CuboidGroup(Cuboid cuboid, Dimensions dimensions, Group group) {
            super(group.getPath());
            _cuboid = cuboid;
            _dimensions = dimensions;
            _group = group;
        }

        public Group getGroup() {
            return _group;
        }

        /**
         * Maps the group onto the merged dimensions and fills any dimension its cuboid lacks with
         * Cuboid.ALL; for merged dimensions [a, b, c] and a cuboid on [a, c] with group path [x,
         * z], the result is [x, ALL, z].
         */
        @Override
        public Object[] getPath() {
            Object[] path = new Object[_dimensions.path.length];
            for (int i = 0; i < _dimensions.path.length; i++) {
                Object element = _dimensions.path[i];
                Integer pathIndex = _cuboid.getDimensions().getIndex(element);
                if (pathIndex != null) {
                    path[i] = _group.getPath(pathIndex);
                } else {
                    path[i] = Cuboid.ALL;
                }
            }
            return path;
        }

        @Override
        public Object getPath(int pathIndex) {
            // Rebuilds the whole mapped path on each call to read one slot.
            return getPath()[pathIndex];
        }

        public Cuboid getCuboid() {
            return _cuboid;
        }
    }
}
