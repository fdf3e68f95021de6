/*
 * Caches two aggregates for a cuboid: distributive statistics per group, series and row filter,
 * and the set of distinct series values per group and series. Each lookup first rebuilds when the
 * dirty flag is set. If the cube reports a child cuboid for this one, it merges the child's
 * results over every child group that starts with the requested group. Otherwise it computes the
 * result from this cuboid's own rows. Results are stored in synchronized maps keyed by CacheKey
 * and reused until the next build, and subclasses such as DrilledCuboid override build to
 * recompute their own state after calling super.build.
 */
package com.daltevex.molap.aggregates.cuboid;

import com.daltevex.molap.aggregates.cube.Cube;
import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.series.Series;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class AbstractCuboid implements Cuboid {
    /**
     * Used to find the child cuboid that lookups roll up from, and by subclasses to reach the data
     * frame.
     */
    protected final Cube cube;

    /**
     * Starts true so the first lookup runs build; both caches stay null until then.
     */
    private boolean dirty = true;
    /**
     * Values may be null for groups without rows, so lookups test containsKey rather than
     * comparing get with null.
     */
    private Map<CacheKey, DistributiveStatistics> statisticsCache;
    private Map<CacheKey, Set<Object>> distinctCache;

    protected AbstractCuboid(Cube cube) {
        this.cube = cube;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Calculates this cuboid. This cuboid is only calculated if its 'dirty' flag is set to true.
     */
    protected void build() {
        setDirty(false);
        // Fresh maps discard every result computed before the rebuild, so nothing from earlier
        // data is served. Both accept the null result of a group without rows.
        statisticsCache = Collections.synchronizedMap(new HashMap<CacheKey, DistributiveStatistics>());
        distinctCache = Collections.synchronizedMap(new HashMap<CacheKey, Set<Object>>());
    }

    @Override
    public DistributiveStatistics getDistributiveStatistics(Group group, Series series, DistributiveStatistics.RowFilter filter) {
        assert group != null;
        assert series != null;

        if (isDirty()) {
            build();
        }

        // Assertions are off by default, so this check is what turns a null group into a null
        // result instead of a failure in CacheKey.
        if (group != null) {
            final CacheKey key = new CacheKey(group, series, filter);
            if (!statisticsCache.containsKey(key)) {
                DistributiveStatistics distributiveStatistics;

                // Rolls up from the child level: for group (a) with child groups (a, x) and (a,
                // y), the statistics of both are added into one new object. The recursion ends at
                // a cuboid with no child, which reads its rows.
                final Cuboid childCuboid = cube.getChildCuboid(this);
                if (childCuboid != null) {
                    distributiveStatistics = new DistributiveStatistics();
                    for (Group childGroup : childCuboid.getGroupsStartingWith(group)) {
                        assert childGroup.startsWith(group);
                        distributiveStatistics.add(childCuboid.getDistributiveStatistics(childGroup, series, filter));
                    }
                } else {
                    // A null row source is cached as a null result, so later calls return null
                    // without asking for rows again.
                    Iterable<Object> rowIterable = getRows(group);
                    if (rowIterable != null) {
                        distributiveStatistics = new DistributiveStatistics(series, rowIterable, filter);
                    } else {
                        distributiveStatistics = null;
                    }
                }

                statisticsCache.put(key, distributiveStatistics);

                return distributiveStatistics;
            } else {
                return statisticsCache.get(key);
            }
        } else {
            return null;
        }
    }

    public Set<Object> getDistinct(Group group, Series series) {
        if (isDirty()) {
            build();
        }

        if (group != null) {
            // The filter is always null here, since distinct values do not depend on a row filter.
            final CacheKey key = new CacheKey(group, series, null);
            if (!distinctCache.containsKey(key)) {
                Set<Object> distinct;

                final Cuboid childCuboid = cube.getChildCuboid(this);
                if (childCuboid != null) {
                    distinct = new HashSet<Object>();
                    for (Group childGroup : childCuboid.getGroupsStartingWith(group)) {
                        assert childGroup.startsWith(group);
                        // The union of the child sets; a value present under several child groups
                        // appears once.
                        distinct.addAll(childCuboid. getDistinct(childGroup, series));
                    }
                } else {
                    final Iterable<Object> rowIterable = getRows(group);
                    if (rowIterable != null) {
                        distinct = new HashSet<Object>();
                        for (Object row : rowIterable) {
                            // Each row's value in the series is added, so repeated values collapse
                            // to one entry.
                            distinct.add(series.get(row));
                        }
                    } else {
                        distinct = null;
                    }
                }

                distinctCache.put(key, distinct);

                return distinct;
            } else {
                return distinctCache.get(key);
            }
        } else {
            return null;
        }
    }

    /**
     * Value key over group, series and optional filter; two keys match only if all three are
     * equal, with a null filter matching only another null filter.
     */
    private static class CacheKey {
        private final Group group;
        private final Series series;
        private final DistributiveStatistics.RowFilter filter;

        private CacheKey(Group group, Series series, DistributiveStatistics.RowFilter filter) {
            assert group != null;
            assert series != null;
            this.group = group;
            this.series = series;
            this.filter = filter;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CacheKey that = (CacheKey) o;

            if (!group.equals(that.group)) return false;
            if (!series.equals(that.series)) return false;
            return !(filter != null ? !filter.equals(that.filter) : that.filter != null);
        }

        @Override
        public int hashCode() {
            // Combines the three hashes with the usual multiplier of 31, with 0 for a null filter,
            // so keys that are equal get equal hashes.
            int result = group.hashCode();
            result = 31 * result + series.hashCode();
            result = 31 * result + (filter != null ? filter.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "GroupColumn{" +
                    "group=" + group + "group=" + group.hashCode() +
                    ", column=" + series + ", column=" + series.hashCode() +
                    '}';
        }
    }

}
