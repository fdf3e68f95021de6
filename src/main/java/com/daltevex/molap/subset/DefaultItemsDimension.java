/*
 * Filters rows one by one through a SimpleFilter keyed by row, rather than by a column's values.
 * Any change to the filter, or a call to filterAll, recomputes the active row addresses. The old
 * and new lists are then compared through the subset data frame, and the callback hears which rows
 * became filtered or unfiltered only when at least one did. Reduction, dirty marking and index
 * materialization are no-ops here.
 */
package com.daltevex.molap.subset;

import com.daltevex.filter.FilterEvent;
import com.daltevex.filter.FilterListener;
import com.daltevex.filter.MutableFilter;
import com.daltevex.filter.SimpleFilter;
import com.daltevex.molap.index.UniqueIndex;

import gnu.trove.list.TIntList;
import gnu.trove.list.array.TIntArrayList;

public class DefaultItemsDimension<Row, Column, Value> extends AbstractDimension<Row> implements ItemsDimension<Row, Column, Value> {

    private SubsetDataFrame<Row, Column, Value> dataFrame;

    private final MutableFilter<Row> filter;

    private final FilteringCallback<Row> callback;

    private int[] activeIndices;
    
    public DefaultItemsDimension(SubsetDataFrame<Row, Column, Value> dataFrame, FilteringCallback<Row> callback) {
        this.dataFrame = dataFrame;

        filter = new SimpleFilter<Row>();

        // Edits made through the filter returned by getFilter reach this listener, so they
        // recompute the active rows and notify the callback.
        filter.addFilterListener(new FilterListener<Row>() {
            @Override
            public void filterChanged(FilterEvent<Row> event) {
                fireFilteringChanged();
            }
        });

        this.callback = callback;

        // Sets the starting active list without firing an event.
        updateActiveIndices();
    }

    @Override
    public String getName() {
        return "Items";
    }
    
    @Override
    public int[] getActiveIndices() {
        return activeIndices;
    }

    @Override
    public boolean isReducable() {
        return false;
    }

    @Override
    public void reduce(int[] indexMap) {
        // Do nothing. There is nothing to reduce.
    }
    @Override
    public void markDirty() {
        // Do nothing.
    }

    @Override
    public void materializeIndex() {
        // Do nothing.
    }

    @Override
    public MutableFilter<Row> getFilter() {
        return filter;
    }

    @Override
    public void filterAll() {
        filter.clearFilter();
        
        fireFilteringChanged();
    }

    private void fireFilteringChanged() {
        // Keeps the previous list before updateActiveIndices replaces the field, so the two can be
        // compared.
        int[] oldIndices = activeIndices;
        int[] newIndices = updateActiveIndices();

        int[] filteredIds = dataFrame.computeFiltered(oldIndices, newIndices);
        int[] unfilteredIds = dataFrame.computeUnfiltered(oldIndices, newIndices);

        // A null or empty array on both sides means no row changed state, and the callback is not
        // called.
        if ((filteredIds != null && filteredIds.length > 0) || (unfilteredIds != null && unfilteredIds.length > 0)) {
            callback.filteringChanged(new FilteringEvent<Row>(this,
                    new IndicesIterable<Row>(dataFrame.getUnfilteredDataFrame(), filteredIds),
                    new IndicesIterable<Row>(dataFrame.getUnfilteredDataFrame(), unfilteredIds)));
        }
    }
    
    public int[] updateActiveIndices() {
        // Returns null rather than every address when the filter is disabled or inactive.
        if (filter.isEnabled() && filter.isActive()) {
            final UniqueIndex index = dataFrame.getUnfilteredDataFrame().getRowIndex();

            TIntList activeIndices = new TIntArrayList();
            // Scans every key in the unfiltered row index and keeps the storage address of each
            // row the filter does not exclude.
            for (Object row : index.keys()) {
                if (!filter.isFiltered((Row) row)) {
                    activeIndices.add(index.getAddress(row));
                }
            }
            this.activeIndices = activeIndices.toArray();
        } else {
            activeIndices = null;
        }

        return activeIndices;
    }

}
