// Stand-in for the maker's unpublished library: holds only what this project calls.
package com.daltevex.filter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the filtered rows in a set. It is active while any row is filtered.
 */
public class SimpleFilter<R> extends AbstractFilter<R> implements MutableFilter<R> {
    private final Set<R> filtered = new HashSet<R>();

    @Override
    public boolean isActive() {
        return !filtered.isEmpty();
    }

    @Override
    public boolean isFiltered(R row) {
        return filtered.contains(row);
    }

    /**
     * Listeners hear only of rows whose state changed, and nothing when no row changed.
     */
    @Override
    public void setFiltered(Iterable<R> filtered, Iterable<R> unfiltered, Object source) {
        final List<R> affected = new ArrayList<R>();
        for (R row : filtered) {
            if (this.filtered.add(row)) {
                affected.add(row);
            }
        }
        for (R row : unfiltered) {
            if (this.filtered.remove(row)) {
                affected.add(row);
            }
        }
        if (!affected.isEmpty()) {
            notifyFilterChanged(new FilterEvent<R>(source != null ? source : this, affected));
        }
    }

    @Override
    public void clearFilter() {
        if (!filtered.isEmpty()) {
            final List<R> affected = new ArrayList<R>(filtered);
            filtered.clear();
            notifyFilterChanged(new FilterEvent<R>(this, affected));
        }
    }
}
