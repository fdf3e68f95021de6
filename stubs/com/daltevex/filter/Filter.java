// Stand-in for the maker's unpublished library: holds only what this project calls.
package com.daltevex.filter;

/**
 * Says which rows are filtered out. A filter hides rows only when it is both active and enabled.
 */
public interface Filter<R> {

    boolean isActive();

    boolean isEnabled();

    boolean isFiltered(R row);

    void addFilterListener(FilterListener<R> listener);

    /**
     * The filter holds the listener only weakly, so it does not keep it alive.
     */
    void addWeakFilterListener(FilterListener<R> listener);
}
