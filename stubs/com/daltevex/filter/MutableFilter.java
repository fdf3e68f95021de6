// Stand-in for the maker's unpublished library: holds only what this project calls.
package com.daltevex.filter;

public interface MutableFilter<R> extends Filter<R> {

    /**
     * Filters out the rows of the first iterable and lets the rows of the second pass again.
     */
    void setFiltered(Iterable<R> filtered, Iterable<R> unfiltered, Object source);

    void clearFilter();
}
