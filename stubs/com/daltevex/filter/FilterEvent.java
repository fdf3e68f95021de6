// Stand-in for the maker's unpublished library: holds only what this project calls.
package com.daltevex.filter;

import java.util.EventObject;

public class FilterEvent<R> extends EventObject {
    private final Iterable<R> affected;

    public FilterEvent(Object source, Iterable<R> affected) {
        super(source);
        this.affected = affected;
    }

    /**
     * Returns the rows whose filtered state changed.
     */
    public Iterable<R> getAffected() {
        return affected;
    }
}
