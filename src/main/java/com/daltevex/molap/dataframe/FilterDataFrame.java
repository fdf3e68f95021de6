/*
 * Shows those rows of a source frame that a filter does not hide, passing columns and cell values
 * straight through. The row index is built lazily by scanning source rows and keeping the ones for
 * which isFiltered returns false, then cached until the source frame or the filter reports a
 * change; both listeners clear it and fire a structure-changed event. When the filter is inactive
 * or disabled, row index, count and addresses come directly from the source. The filter is either
 * a supplied MutableFilter or a DataFrameFilter that evaluates a Condition against the source
 * frame.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.filter.AbstractFilter;
import com.daltevex.filter.Filter;
import com.daltevex.filter.FilterEvent;
import com.daltevex.filter.FilterListener;
import com.daltevex.filter.MutableFilter;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilterDataFrame<R, C, V> extends AbstractDataFrame<R, C, V> {
    private final DataFrame<R, C, V> frame;
    private final Filter<R> filter;

    /**
     * Null means the filtered rows must be rebuilt; both listeners reset it.
     */
    private UniqueIndex<R> rowIndex;

    public FilterDataFrame(DataFrame<R, C, V> frame, Condition<R, C, V> condition) {
        this.frame = frame;
        // DataFrameFilter is an inner class that reads frame, so frame is assigned first.
        this.filter = new DataFrameFilter(condition);
        frame.addWeakDataFrameListener(frameListener);
        filter.addWeakFilterListener(filterListener);
    }

    public FilterDataFrame(DataFrame<R, C, V> frame, MutableFilter<R> filter) {
        this.frame = frame;
        this.filter = filter;
        frame.addWeakDataFrameListener(frameListener);
        filter.addWeakFilterListener(filterListener);
    }

    @Override
    public UniqueIndex<R> getRowIndex() {
        // Only when both hold is the cached index built or used; otherwise the source index is
        // returned as it is.
        if (filter.isActive() && filter.isEnabled()) {
            if (rowIndex == null) {
                List<R> list = new ArrayList<R>();
                for (R r : frame.rows()) {
                    if (!filter.isFiltered(r)) {
                        list.add(r);
                    }
                }
                // Kept rows follow source order: with source rows a, b, c and b hidden, the index
                // is a, c, so c has address 1 here but 2 in the source.
                rowIndex = new DefaultUniqueIndex<R>((R[]) list.toArray());
            }

            return rowIndex;
        } else {
            return frame.getRowIndex();
        }
    }

    @Override
    public UniqueIndex<C> getColumnIndex() {
        return frame.getColumnIndex();
    }

    @Override
    public Class getRowClass(R row) {
        return frame.getRowClass(row);
    }

    @Override
    public Class getColumnClass(C column) {
        return frame.getColumnClass(column);
    }

    @Override
    public V getValueAt(R row, C column) {
        // Cells are looked up in the source by key, so a row hidden by the filter still returns
        // its value.
        return frame.getValueAt(row, column);
    }

    @Override
    public Series<C, ?> getRow(R row) {
        return frame.getRow(row);
    }

    @Override
    public Iterable<R> rows() {
        // rows, getRowKey, getRowAddress and getRowCount all go through getRowIndex, so they agree
        // with the current filter state.
        return getRowIndex().keys();
    }

    @Override
    public Iterable<C> columns() {
        return frame.columns();
    }

    @Override
    public R getRowKey(int address) {
        return getRowIndex().getKey(address);
    }

    @Override
    public C getColumnKey(int address) {
        return frame.getColumnKey(address);
    }

    @Override
    public int getRowAddress(R key) {
        return getRowIndex().getAddress(key);
    }

    @Override
    public int getColumnAddress(C key) {
        return frame.getColumnAddress(key);
    }

    @Override
    public int getRowCount() {
        return getRowIndex().getSize();
    }

    @Override
    public int getColumnCount() {
        return frame.getColumnCount();
    }

    /**
     * Returns true to hide a row; it receives the source frame so it can read any cell of that
     * row.
     */
    public interface Condition<R, C, V> {
        boolean isFiltered(DataFrame<R, C, V> frame, R row);
    }

    public class DataFrameFilter extends AbstractFilter<R> {
        private final Condition<R, C, V> condition;

        public DataFrameFilter(Condition<R, C, V> condition) {
            this.condition = condition;
        }

        @Override
        public boolean isActive() {
            // Always active, so only the enabled state decides whether getRowIndex filters.
            return true;
        }

        @Override
        public boolean isFiltered(R row) {
            return condition.isFiltered(frame, row);
        }

        public boolean isFiltered(R row, Object columnKey) {
            return isFiltered(row);
        }

        public boolean isOnlyFiltered(R row, Object columnKey) {
            return isFiltered(row);
        }

        public int getFilteredCount() {
            // Hidden count is source rows minus visible rows, e.g. 10 minus 7 gives 3; the call
            // may build the row index.
            return frame.getRowCount() - FilterDataFrame.this.getRowCount();
        }

        public Iterator<R> iterator() {
            // Iterates every source row, hidden or not.
            return frame.rows().iterator();
        }
    }

    @Override
    public DataFrame join(Series series, C[] joinColumnKeys) {
        return null;
    }

    /**
     * Any source change can alter which rows pass, so the cache is dropped and a structure-changed
     * event with no rows or columns is fired.
     */
    private final DataFrameListener<R, C> frameListener = new DataFrameListener<R, C>() {
        @Override
        public void dataFrameChanged(DataFrameEvent<R, C> event) {
            rowIndex = null; // todo: recompute only if filter is turned on
            notifyDataFrameChanged(new DataFrameEvent(null, null, true));
        }
    };

    /**
     * Clears the cache before notifying, so listeners that read rows see the new filter result.
     */
    private final FilterListener<R> filterListener = new FilterListener<R>() {
        public void filterChanged(FilterEvent<R> e) {
            rowIndex = null; // todo: recompute only if filter is turned on
            // Passes on the rows that the filter reports as affected. Rows are hidden or shown, so
            // row addresses shift.
            notifyDataFrameChanged(new DataFrameEvent(e.getAffected(), null, true));
        }
    };
}
