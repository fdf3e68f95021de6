/*
 * Pairs a column with a sort order and the comparator that orders that column's values. When no
 * comparator is given, a UniversalComparator is used.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.utils.UniversalComparator;

import java.util.Comparator;

public class SortKey<Column> {

    private final Column column;
    private final SortOrder sortOrder;
    private Comparator comparator;

    public SortKey(final Column column, final SortOrder sortOrder) {
        this.column = column;
        this.sortOrder = sortOrder;
        // Chosen here when the two-argument constructor is used.
        this.comparator = new UniversalComparator();
    }

    public SortKey(final Column column, final SortOrder sortOrder, final Comparator comparator) {
        this.column = column;
        this.sortOrder = sortOrder;
        this.comparator = comparator;
    }

    public Column getColumn() {
        return column;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public Comparator getComparator() {
        return comparator;
    }
}
