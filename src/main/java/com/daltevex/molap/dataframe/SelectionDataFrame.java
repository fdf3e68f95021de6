/*
 * Shows only the rows of a wrapped dataframe that a selection marks as selected, in the wrapped
 * dataframe's order, while columns, classes and cell values are all passed through to the wrapped
 * dataframe. The filtered row index is built on first use and cleared whenever either the wrapped
 * dataframe or the selection reports a change. Both kinds of change send this frame's listeners an
 * event with the flag set to true.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;
import com.daltevex.selection.MutableSelection;
import com.daltevex.selection.SelectionEvent;
import com.daltevex.selection.SelectionListener;

import java.util.ArrayList;
import java.util.List;

public class SelectionDataFrame<R, C, V> extends AbstractDataFrame<R, C, V> {

    private final AbstractDataFrame<R, C, V> dataFrame;
    private final MutableSelection<R> selection;

    private UniqueIndex<R> rowIndex;

    /**
     * Clears the filtered row index before notifying, so listeners that read rows during the event
     * see the new state.
     */
    private final DataFrameListener<R, C> dataFrameListener = new DataFrameListener<R, C>() {
        @Override
        public void dataFrameChanged(final DataFrameEvent<R, C> event) {
            rowIndex = null;
            notifyDataFrameChanged(new DataFrameEvent<R, C>(null, null, true));
        }
    };

    /**
     * Reacts to the selection the same way as to the wrapped dataframe, since either one can
     * change which rows pass.
     */
    private final SelectionListener<R> selectionListener = new SelectionListener<R>() {
        public void selectionChanged(final SelectionEvent<R> event) {
            rowIndex = null;
            notifyDataFrameChanged(new DataFrameEvent<R, C>(null, null, true));
        }
    };

    public SelectionDataFrame(final AbstractDataFrame<R, C, V> dataFrame, final MutableSelection<R> selection) {
        this.dataFrame = dataFrame;
        this.selection = selection;

        dataFrame.addWeakDataFrameListener(dataFrameListener);
        selection.addWeakSelectionListener(selectionListener);
    }

    @Override
    public UniqueIndex<R> getRowIndex() {
        if (rowIndex == null) {
            // Only the selected rows of the underlying dataframe are kept
            final List<R> keys = new ArrayList<R>();
            // Walks the wrapped rows in their own order, so the filtered addresses keep that
            // relative order. If nothing is selected, the index is empty.
            for (R row : dataFrame.rows()) {
                if (selection.isSelected(row)) {
                    keys.add(row);
                }
            }
            rowIndex = new DefaultUniqueIndex<R>((R[]) keys.toArray());
        }
        return rowIndex;
    }

    @Override
    public UniqueIndex<C> getColumnIndex() {
        // Columns are not filtered, so column lookups use the wrapped dataframe's index unchanged.
        return dataFrame.getColumnIndex();
    }

    @Override
    public Class getRowClass(R row) {
        return dataFrame.getRowClass(row);
    }

    @Override
    public Class getColumnClass(C column) {
        return dataFrame.getColumnClass(column);
    }

    @Override
    public V getValueAt(R row, C column) {
        return dataFrame.getValueAt(row, column);
    }

    /** {@inheritDoc} */
    @Override
    public Series<C, ?> getRow(R row) {
        return dataFrame.getRow(row);
    }

    /** {@inheritDoc} */
    @Override
    public Iterable<R> rows() {
        return getRowIndex().keys();
    }

    /** {@inheritDoc} */
    @Override
    public Iterable<C> columns() {
        return dataFrame.columns();
    }

    /** {@inheritDoc} */
    @Override
    public R getRowKey(int index) {
        return getRowIndex().getKey(index);
    }

    /** {@inheritDoc} */
    @Override
    public C getColumnKey(int index) {
        return dataFrame.getColumnKey(index);
    }

    /** {@inheritDoc} */
    @Override
    public int getRowAddress(R rowKey) {
        return getRowIndex().getAddress(rowKey);
    }

    /** {@inheritDoc} */
    @Override
    public int getColumnAddress(C columnKey) {
        return dataFrame.getColumnAddress(columnKey);
    }

    /** {@inheritDoc} */
    @Override
    public int getRowCount() {
        return getRowIndex().getSize();
    }

    /** {@inheritDoc} */
    @Override
    public int getColumnCount() {
        return dataFrame.getColumnCount();
    }

    /** {@inheritDoc} */
    @Override
    public DataFrame join(Series series, C[] columns) {
        return null;
    }
}
