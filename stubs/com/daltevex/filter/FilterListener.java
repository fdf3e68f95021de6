// Stand-in for the maker's unpublished library: holds only what this project calls.
package com.daltevex.filter;

public interface FilterListener<R> {
    void filterChanged(FilterEvent<R> event);
}
