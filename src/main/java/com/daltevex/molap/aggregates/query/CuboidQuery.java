/*
 * Models one step in a chain of cube navigation: either a root built on a cuboid that follows
 * changes to that cuboid's data frame, or a derived query that applies one CuboidOperation to its
 * base query's cuboid. The derived cuboid is computed lazily in getCuboid and cached until the
 * base reports a change. The group list is rebuilt separately whenever the dirty flag is set.
 * Change events flow from the data frame or base query through the listener fields to this query's
 * own listeners, so queries further down the chain reset in turn.
 */
package com.daltevex.molap.aggregates.query;

import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.cube.Dimensions;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.dataframe.DataFrameListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CuboidQuery extends AbstractQuery {

    private Cuboid _cuboid;
    private Query _baseQuery;
    private CuboidQuery.CuboidOperation _operation;
    private final Aggregation[] _aggregations;
    private List<Group> _groups;

    public CuboidQuery(Cuboid cuboid, Aggregation... aggregations) {
        assert cuboid != null;
        _cuboid = cuboid;
        _aggregations = aggregations;
        // Registered weakly, so the data frame keeps this listener only as long as this query
        // itself is reachable.
        _cuboid.getCube().getDataFrame().addWeakDataFrameListener(dataFrameListener);
    }

    public CuboidQuery(Query baseQuery, CuboidQuery.CuboidOperation cuboidOperation, Aggregation... aggregations) {
        assert baseQuery != null;
        _baseQuery = baseQuery;
        _operation = cuboidOperation;
        _aggregations = aggregations;
        // The base holds queryListener weakly; _cuboid stays null, so the first getCuboid call
        // runs the operation.
        _baseQuery.addWeakQueryListener(queryListener);
    }

    /**
     * Copies the cuboid's groups into a fresh list, so a rebuild replaces rather than alters a
     * list already returned.
     */
    private void updateGroups() {
        setDirty(false);
        List<Group> groups = new ArrayList<Group>();
        for (Group group: getCuboid().getGroups()) {
            groups.add(group);
        }
        _groups = groups;
    }

    @Override
    public Object getValue(Group group, Aggregation aggregation) {
        return aggregation.compute(getCuboid(), group);
    }

    @Override
    public Dimensions getDimensions() {
        return getCuboid().getDimensions();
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
        if (_cuboid == null) {
            // The result stays cached until queryListener clears it when the base changes.
            _cuboid = _operation.get(_baseQuery.getCuboid());
        }
        return _cuboid;
    }

    final QueryListener queryListener = new QueryListener() {
        @Override
        public void queryChanged() {
            // Lazy update. Only invalidate the cuboid, change the dirty flag and propagate event
            // Perform the cuboid operation only when needed in getCuboid().
            _cuboid = null;
            setDirty(true);
            notifyQueryChanged();
        }
    };

    final DataFrameListener dataFrameListener = new DataFrameListener() {
        @Override
        public void dataFrameChanged(DataFrameEvent event) {
            // Unlike queryListener, this leaves _cuboid in place and only marks the groups for
            // rebuilding.
            setDirty(true);
            notifyQueryChanged();
        }
    };

    @Override
    public void setDice(Set<Object> items) {
        // Replaces whatever operation this query had, not only an earlier dice. A query made
        // directly from a cuboid has no base query, so its cuboid is diced at once.
        _operation = new CuboidQuery.DiceOperation(items);
        _cuboid = _baseQuery == null ? _operation.get(_cuboid) : null;
        setDirty(true);
        notifyQueryChanged();
    }

    /**
     * One transformation from a base query's cuboid to the derived one; it is applied again to the
     * base's current cuboid each time the cached result has been cleared.
     */
    interface CuboidOperation {
        Cuboid get(Cuboid baseCuboid);
    }

    /**
     * Drills the base cuboid along all elements given to drillDown, passed on together as one
     * path.
     */
    public static class DrillDownOperation implements CuboidQuery.CuboidOperation {

        private final Object[] _path;

        public DrillDownOperation(Object ... path) {
            _path = path;
        }

        public Cuboid get(Cuboid baseCuboid) {
            for (Object element: _path) {
            }
            assert baseCuboid != null && _path != null : baseCuboid + ", " + _path;
            return baseCuboid.drillDown(_path);
        }
    }

    public static class DrillUpOperation implements CuboidQuery.CuboidOperation {

        public Cuboid get(Cuboid baseCuboid) {
            return baseCuboid.drillUp();
        }
    }

    public static class SliceOperation implements CuboidQuery.CuboidOperation {

        private final Object _value;

        public SliceOperation(Object value) {
            _value = value;
        }

        public Cuboid get(Cuboid baseCuboid) {
            return baseCuboid.slice(_value);
        }
    }

    public static class DiceOperation implements CuboidQuery.CuboidOperation {
        private final Set<Object> _elements;

        public DiceOperation(Set<Object> elements) {
            _elements = elements;
        }

        public Cuboid get(Cuboid baseCuboid) {
            return baseCuboid.dice(_elements);
        }
    }

    public static class CollapseOperation implements CuboidQuery.CuboidOperation {

        public Cuboid get(Cuboid baseCuboid) {
            return baseCuboid.collapse();
        }
    }
}
