/*
 * Turns the values of the base cuboid, or a fixed list of values, into columns. Rows are the
 * groups of the base cuboid drilled up one level. Each column is a PivotAggregation that drills a
 * row back down by its value and runs the single given aggregation on the base cuboid. Rows,
 * columns and cuboid are rebuilt together in refresh once a base change or setDice marks the query
 * dirty. getValue and getDimensions do not refresh.
 */
package com.daltevex.molap.aggregates.query;

import com.daltevex.molap.aggregates.aggregation.AbstractAggregation;
import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.cube.Dimensions;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class PivotQuery extends AbstractQuery {

    private final Query _query;
    private Cuboid _cuboid;
    private final Aggregation _aggregation;
    private Aggregation[] _aggregations;
    private Object[] _values;
    private List<Group> _groups;
    private Set<Object> _dice;

    public PivotQuery(Query query, Aggregation aggregation) {
        _query = query;
        _aggregation = aggregation;
        _values = null;
        _query.addWeakQueryListener(queryListener);
    }

    public PivotQuery(Query query, Aggregation aggregation, Object[] values) {
        _query = query;
        _aggregation = aggregation;
        _values = values;
        _query.addWeakQueryListener(queryListener);
    }

    private void refresh() {
        setDirty(false);

        // Rows come from the base cuboid one level up, with any dice applied after the drill-up.
        Cuboid cuboid = _query.getCuboid().drillUp();
        // A dice set through setDice is applied again on every refresh.
        if (_dice != null) {
            cuboid = cuboid.dice(_dice);
        }

        List<Group> groups = new ArrayList<Group>();
        for (Group group: cuboid.getGroups()) {
            groups.add(group);
        }

        Object[] values;
        if (_values != null) {
            values = _values;
        } else {
            // Without fixed values, the columns follow the base cuboid's values sorted with nulls
            // last, and non-null values must be mutually Comparable or the sort throws; values {b,
            // null, a} give columns [a, b, null].
            values = _query.getCuboid().getValues().toArray();
            Arrays.sort(values, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    if (o1 == null) {
                        return o2 == null ? 0 : 1;
                    }
                    return o2 == null ? -1 : ((Comparable)o1).compareTo(o2);
                }
            });
        }

        Aggregation[] aggregations = new Aggregation[values.length];
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            aggregations[i] = new PivotAggregation<Object>(value, _aggregation);
        }

        _cuboid = cuboid;
        _groups = groups;
        _aggregations = aggregations;
    }

    @Override
    public Object getValue(Group group, Aggregation pivotAggregation) {
        // Computed on the base cuboid, not the drilled-up one, because the pivot aggregation
        // drills the row group back down to a base group.
        return pivotAggregation.compute(_query.getCuboid(), group);
    }

    @Override
    public Dimensions getDimensions() {
        // Derived directly from the base and never refreshed, unlike the other getters.
        return _query.getDimensions().drillUp();
    }

    @Override
    public Aggregation[] getAggregations() {
        if (isDirty()) {
            refresh();
        }
        return _aggregations;
    }

    @Override
    public List<Group> getGroups() {
        if (isDirty()) {
            refresh();
        }
        return _groups;
    }

    @Override
    public Cuboid getCuboid() {
        if (isDirty()) {
            refresh();
        }
        return _cuboid;
    }

    final QueryListener queryListener = new QueryListener() {
        @Override
        public void queryChanged() {
            setDirty(true);
            notifyQueryChanged();
        }
    };

    @Override
    public void setDice(Set<Object> items) {
        // Stored rather than applied now; refresh dices the drilled-up cuboid with it, and a null
        // set turns dicing off.
        _dice = items;
        setDirty(true);
        notifyQueryChanged();
    }

    private static class PivotAggregation<E> extends AbstractAggregation<E> {

        private final Object _value;
        private final Aggregation<E> _aggregation;

        private PivotAggregation(Object value, Aggregation<E> aggregation) {
            _value = value;
            _aggregation = aggregation;
        }

        @Override
        public Class<E> getType() {
            return _aggregation.getType();
        }

        @Override
        public E compute(Cuboid cuboid, Group factGroup) {
            // With row [east] and value a, the wrapped aggregation is computed for the group
            // [east, a]; a null row group yields null.
            if (factGroup != null) {
                Group group = factGroup.drillDown(_value);
                return _aggregation.compute(cuboid, group);
            } else {
                return null;
            }
        }

        @Override
        public String toString() {
            return _value != null ? _value.toString() : null;
        }
    }
}
