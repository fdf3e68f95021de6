/*
 * The top cuboid of a cube: it has a single root group whose rows are all rows of the cube's data
 * frame, so its aggregates cover the whole frame. It registers a listener on the data frame that
 * marks it dirty on any change, so the inherited caches are rebuilt on the next lookup. drillDown
 * builds the first real level by asking the cube for a cuboid on the drilled root dimensions, with
 * no value restriction and no collapsed dimension.
 */
package com.daltevex.molap.aggregates.cuboid;

import com.daltevex.molap.aggregates.cube.Cube;
import com.daltevex.molap.aggregates.cube.Dimensions;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cube.GroupFactory;
import com.daltevex.molap.aggregates.cube.InMemoryCube;
import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.dataframe.DataFrameListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ApexCuboid extends AbstractCuboid {
    private final Dimensions dimensions;
    /**
     * The only group of this cuboid; getRows asserts it is given this exact instance.
     */
    private final Group rootGroup = GroupFactory.createRoot();
    private final List<Group> rootGroups = Collections.singletonList(rootGroup);

    public ApexCuboid(InMemoryCube cube, Dimensions dimensions) {
        super(cube);

        this.dimensions = dimensions;

        // Field initializers run before the rest of the constructor body, so dataFrameListener is
        // already set here even though it is declared below.
        cube.getDataFrame().addWeakDataFrameListener(dataFrameListener);
    }

    @Override
    public Cuboid drillDown(Object... dimensions) {
        final Dimensions drilledDimensions = cube.getRoot().drillDown(dimensions);
        // One null dice entry per added dimension means no value filter, and each false structure
        // entry keeps that dimension's values separate instead of collapsing them to ALL.
        final Set[] diceObjects = new Set[dimensions.length];
        final Boolean[] structureObjects = new Boolean[dimensions.length];
        Arrays.fill(structureObjects, false);

        return cube.getCuboid(drilledDimensions, cube.getDice().drillDown(diceObjects), cube.getStructure().drillDown(structureObjects));
    }

    @Override
    public Cuboid drillUp() {
        assert false;
        return null;
    }

    @Override
    public Cuboid slice(Object value) {
        return null;
    }

    @Override
    public Cuboid dice(Set<Object> values) {
        return null;
    }

    @Override
    public Cuboid collapse() {
        return null;
    }

    @Override
    public Cube getCube() {
        return cube;
    }

    @Override
    public Dimensions getDimensions() {
        return dimensions;
    }

    @Override
    public Iterable<Group> getGroups() {
        return rootGroups;
    }

    @Override
    public Iterable<Group> getGroupsStartingWith(Group parentGroup) {
        return null;
    }

    @Override
    public int getGroupsStartingWithCount(Group parentGroup) {
        return 0;
    }

    @Override
    public int getGroupsCount() {
        // Always 1, the root group.
        return rootGroups.size();
    }

    @Override
    public Set<Object> getValues() {
        return Collections.emptySet();
    }

    @Override
    public Iterable<Object> getRows(Group group) {
        assert group == rootGroup;

        // The root group covers every row of the data frame.
        return cube.getDataFrame().rows();
    }

    /**
     * Kept in a field so the listener object stays reachable for as long as this cuboid is.
     */
    private final DataFrameListener dataFrameListener = new DataFrameListener() {
        @Override
        public void dataFrameChanged(DataFrameEvent dataFrameEvent) {
            setDirty(true);
        }
    };
}
