/*
 * Holds, in final fields, the dimension that changed plus the rows that became filtered and those
 * that became unfiltered, exactly as the caller supplied them.
 */
package com.daltevex.molap.subset;

public class DimensionEvent<R> {

    private final Dimension<R> dimension;

    private final Iterable<R> filtered;
    
    private final Iterable<R> unfiltered;
    
    public DimensionEvent(final Dimension<R> dimension, final Iterable<R> filtered, final Iterable<R> unfiltered) {
        this.dimension = dimension;
        this.filtered = filtered;
        this.unfiltered = unfiltered;
    }

    public Dimension<R> getDimension() {
        return dimension;
    }

    public Iterable<R> getFiltered() {
        return filtered;
    }

    public Iterable<R> getUnfiltered() {
        return unfiltered;
    }
}
