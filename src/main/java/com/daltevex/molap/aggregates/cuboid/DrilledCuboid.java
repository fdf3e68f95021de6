/*
 * Derives one level of a cube from a source cuboid by splitting each source group on the values of
 * the last dimension's column. build walks every row of every source group, keeps rows whose value
 * passes the last dice set (a null set keeps all), replaces the value with ALL when the last
 * structure flag is set, and records the child groups per parent, the set of all groups and the
 * set of seen values. Row membership is computed separately and lazily by buildRows as lists of
 * column addresses, held through a soft reference so the garbage collector may clear it and a
 * later getRows recomputes it. Accessors rebuild first when dirty, and drillDown, drillUp, slice,
 * dice and collapse ask the cube for another cuboid with adjusted dimensions, dice and structure.
 */
package com.daltevex.molap.aggregates.cuboid;

import com.daltevex.molap.aggregates.cube.Cube;
import com.daltevex.molap.aggregates.cube.Dice;
import com.daltevex.molap.aggregates.cube.Dimensions;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.query.Structure;
import com.daltevex.molap.series.Series;
import com.daltevex.utils.ConcurrentHashSet;

import gnu.trove.iterator.TIntIterator;
import gnu.trove.list.array.TIntArrayList;
import gnu.trove.set.hash.THashSet;
import gnu.trove.set.hash.TLinkedHashSet;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Cuboid obtained by drilling down the last dimension of a source cuboid.
 */
public class DrilledCuboid extends AbstractCuboid {
    /**
     * The cuboid one level up whose groups and rows are split by the last dimension.
     */
    private final Cuboid source;
    private final Dimensions dimensions;
    /**
     * Only its last entry is read here: a set of allowed values for the last dimension, or null
     * for no restriction.
     */
    private final Dice dice;
    /**
     * Its last flag, when true, maps every value of the last dimension to ALL.
     */
    private final Structure structure;

    private Set<Object> values;
    /**
     * Every source group gets an entry, even when none of its rows passes the dice, in which case
     * it maps to an empty set.
     */
    private Map<Group, Set<Group>> groupsStartingWith;
    private Set<Group> groups;
    /**
     * Set to null by build, so the first getRows after a rebuild calls buildRows.
     */
    private Reference<Map<Group, TIntArrayList>> rowsCache;

    public DrilledCuboid(Cube cube, Cuboid source, Dimensions dimensions, Dice dice, Structure structure) {
        super(cube);
        this.source = source;
        this.dimensions = dimensions;
        this.dice = dice;
        this.structure = structure;
    }

    @Override
    protected void build() {
        super.build();

        // Built in locals and assigned to the fields only once complete.
        final Set<Object> values = new TLinkedHashSet<Object>();
        final Map<Group, Set<Group>> groupsStartingWith = new LinkedHashMap<Group, Set<Group>>();
        final Set<Group> groups = new THashSet<Group>();

        final Object last = dimensions.getLast();
        final Series lastColumn = cube.getDataFrame().getColumn(last);
        for (final Group parentGroup : source.getGroups()) {
            // children of the parent group
            final Set<Group> allGroupsStartingWith;
            if (!groupsStartingWith.containsKey(parentGroup)) {
                allGroupsStartingWith = new ConcurrentHashSet<Group>();
                groupsStartingWith.put(parentGroup, allGroupsStartingWith);
            } else {
                allGroupsStartingWith = groupsStartingWith.get(parentGroup);
            }

            for (Object row : source.getRows(parentGroup)) {
                Object value = lastColumn.get(row);

                // With a last dice of {a, b}, a row whose value is c is skipped and adds no group.
                if (dice.getLast() == null || dice.getLast().contains(value)) {
                    // When collapsed, every kept row of a parent maps to the same child group, so
                    // each parent has at most one child.
                    if (structure.getLast())
                        value = ALL;

                    values.add(value);

                    // A parent (x) and a value a give the child group (x, a).
                    final Group group = parentGroup.drillDown(value);
                    if (!allGroupsStartingWith.contains(group)) {
                        allGroupsStartingWith.add(group);
                    }
                    if (!groups.contains(group)) {
                        groups.add(group);
                    }
                }
            }
        }

        this.values = values;
        this.groupsStartingWith = groupsStartingWith;
        this.groups = groups;
        // The cached row map describes the old groups, so it is dropped.
        rowsCache = null;
    }

    /**
     * Repeats build's filtering and grouping but collects, per group, the address of each row in
     * the last column, in the order the source yields them. The grouping must match build so
     * getRows agrees with getGroups.
     */
    protected Map<Group, TIntArrayList> buildRows() {
        // Clears the dirty flag before the map is stored; getRows uses the cached map only when
        // not dirty, and build also resets rowsCache, so building after storing would discard it.
        if (isDirty())
            build();

        final Map<Group, TIntArrayList> rows = new LinkedHashMap<>();

        final Object last = dimensions.getLast();
        final Series lastColumn = cube.getDataFrame().getColumn(last);
        for (final Group parentGroup : source.getGroups()) {
            for (Object row : source.getRows(parentGroup)) {
                Object value = lastColumn.get(row);

                if (dice.getLast() == null || dice.getLast().contains(value)) {
                    final Group group;
                    if (structure.getLast()) {
                        group = parentGroup.drillDown(ALL);
                    } else {
                        group = parentGroup.drillDown(value);
                    }

                    final TIntArrayList list;
                    if (!rows.containsKey(group)) {
                        list = new TIntArrayList();
                        rows.put(group, list);
                    } else {
                        list = rows.get(group);
                    }
                    assert list != null;

                    // Stores an int address rather than the row object; the iterator in getRows
                    // turns it back into a row with getKey.
                    list.add(lastColumn.getAddress(row));
                }
            }
        }

        rowsCache = new SoftReference<Map<Group, TIntArrayList>>(rows);

        return rows;
    }

    @Override
    public Cuboid drillDown(Object... dimensions) {
        // Each added dimension starts with no dice restriction and no collapse.
        final Set[] diceObjects = new Set[dimensions.length];
        final Boolean[] structureObjects = new Boolean[dimensions.length];
        Arrays.fill(structureObjects, false);

        return cube.getCuboid(this.dimensions.drillDown(dimensions), dice.drillDown(diceObjects), structure.drillDown(structureObjects));
    }

    @Override
    public Cuboid drillUp() {
        // Drops the last dimension along with its dice and structure entries.
        return cube.getCuboid(this.dimensions.drillUp(), dice.drillUp(), structure.drillUp());
    }

    @Override
    public Cuboid slice(final Object value) {
        // A slice is a dice with a one-value set.
        return dice(Collections.singleton(value));
    }

    @Override
    public Cuboid dice(final Set<Object> values) {
        // Keeps dimensions and structure and replaces only the last dice set.
        return cube.getCuboid(this.dimensions, dice.changeLast(values), structure);
    }

    @Override
    public Cuboid collapse() {
        // Sets the last structure flag, so all values of the last dimension become ALL.
        return cube.getCuboid(this.dimensions, dice, structure.changeLast(true));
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
        if (isDirty())
            build();

        return groups;
    }

    @Override
    public Iterable<Group> getGroupsStartingWith(Group parentGroup) {
        if (isDirty())
            build();

        // An unknown parent yields an empty set rather than null.
        return groupsStartingWith.containsKey(parentGroup) ? groupsStartingWith.get(parentGroup) : Collections.<Group>emptySet();
    }

    @Override
    public int getGroupsStartingWithCount(Group parentGroup) {
        if (isDirty())
            build();

        return groupsStartingWith.get(parentGroup).size();
    }

    @Override
    public int getGroupsCount() {
        if (isDirty())
            build();

        return groups.size();
    }

    @Override
    public Set<Object> getValues() {
        if (isDirty())
            build();

        return values;
    }

    @Override
    public Iterable<Object> getRows(final Group group) {
        return new Iterable<Object>() {
            @Override
            public Iterator<Object> iterator() {
                // The cache is resolved each time iterator() is called, not when getRows is
                // called. A cleared soft reference, or a change of the data frame, triggers
                // buildRows.
                Map<Group, TIntArrayList> rows = null;
                if (rowsCache != null && !isDirty()) {
                    rows = rowsCache.get();
                }
                if (rows == null) {
                    rows = buildRows();
                }

                // Null when no kept row fell into this group, for example when the dice filtered
                // all of them out.
                final TIntArrayList addresses = rows.get(group);
                if (addresses != null) {
                    return new Iterator<Object>() {
                        final Object last = dimensions.getLast();
                        // Looked up when the iterator is created, so it uses the data frame's
                        // column at that time.
                        Series series = cube.getDataFrame().getColumn(last);

                        TIntIterator addressIterator = addresses.iterator();

                        @Override
                        public boolean hasNext() {
                            return addressIterator.hasNext();
                        }

                        @Override
                        public Object next() {
                            final int address = addressIterator.next();
                            // Turns the stored address back into the row key that lookups pass to
                            // series.get.
                            return series.getKey(address);
                        }

                        @Override
                        public void remove() {
                            throw new UnsupportedOperationException();
                        }
                    };
                } else {
                    return new Iterator<Object>() {
                        @Override
                        public boolean hasNext() {
                            return false;
                        }

                        @Override
                        public Object next() {
                            return null;
                        }

                        @Override
                        public void remove() {
                            throw new UnsupportedOperationException();
                        }
                    };
                }
            }
        };
    }

    @Override
    public String toString() {
        return "DrilledCuboid{" +
                "dimensions=" + dimensions +
                '}';
    }
}
