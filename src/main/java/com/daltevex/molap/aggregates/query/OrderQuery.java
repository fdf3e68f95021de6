/*
 * Presents the groups of another query sorted by the values of chosen aggregations, while values,
 * dimensions, aggregations and the cuboid are all read from that query. The sorted list is rebuilt
 * lazily after the wrapped query reports a change. setDice is forwarded down, and the resulting
 * change comes back through the listener.
 */
package com.daltevex.molap.aggregates.query;

import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.cube.Dimensions;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.utils.UniversalComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class OrderQuery extends AbstractQuery {

    private final Query _query;
    /**
     * Used only as sort keys; getAggregations reports the wrapped query's aggregations instead.
     */
    private final Aggregation[] _aggregations;
    private List<Group> _groups;
    private final Comparator<Object> _comparator = new UniversalComparator();

    public OrderQuery(Query query, Aggregation[] aggregations) {
        _query = query;
        _aggregations = aggregations;
        _query.addWeakQueryListener(queryListener);

    }

    private void updateGroups() {
        setDirty(false);
        List<Group> groups = new ArrayList<Group>();
        for (Group group: _query.getGroups()) {
            groups.add(group);
        }

        Collections.sort(groups, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareGroups((Group) o1, (Group) o2);
            }

            public int compareGroups(Group group1, Group group2) {
                return compareGroups(_query, group1, group2);
            }

            public int compareGroups(Query query, Group group1, Group group2) {
                // When both groups are deeper than one level and their parents are not the same
                // object, the parents are first compared in the drilled-up query, so children stay
                // together in their parents' order; each level of this recursion builds a new
                // query through drillUp.
                if (Math.min(group1.getPathLength(), group2.getPathLength()) > 1 && group1.drillUp() != group2.drillUp()) {
                    int comparison = compareGroups(query.drillUp(), group1.drillUp(), group2.drillUp());
                    if (comparison != 0) {
                        return comparison;
                    }
                }
                // Aggregations are compared in the given order, and each later one only breaks
                // ties left by the earlier ones.
                for (Aggregation aggregation: _aggregations) {
                    Object value1 = query.getValue(group1, aggregation);
                    Object value2 = query.getValue(group2, aggregation);
                    int comparison = _comparator.compare(value1, value2);
                    if (comparison != 0) {
                        return comparison;
                    }
                }
                int pathLength1 = group1.getPathLength();
                int pathLength2 = group2.getPathLength();
                // Remaining ties put the shorter path first; groups still equal keep their prior
                // order, because Collections.sort is stable.
                return pathLength1 < pathLength2 ? -1 : (pathLength1 == pathLength2 ? 0 : 1);
            }
        });
        _groups = groups;
    }

    @Override
    public Object getValue(Group group, Aggregation aggregation) {
        return _query.getValue(group, aggregation);
    }

    @Override
    public Dimensions getDimensions() {
        return _query.getDimensions();
    }

    @Override
    public Aggregation[] getAggregations() {
        return _query.getAggregations();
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
        return _query.getCuboid();
    }


    /**
     * Held strongly by this query and weakly by the wrapped one, so notifications stop once this
     * query is unreachable.
     */
    final QueryListener queryListener = new QueryListener() {
        @Override
        public void queryChanged() {
            setDirty(true);
            notifyQueryChanged();
        }
    };

    @Override
    public void setDice(Set<Object> items) {
        _query.setDice(items);
    }
}
