/*
 * Holds a fixed set of row objects, given at construction, plus a list of column objects that
 * grows through addColumn. Each cell is read by asking the row object for its value in the given
 * column. Each column's class is reported by the column object itself. The column index is rebuilt
 * lazily from the list after any addition, and every addition notifies listeners with a structure
 * change.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ColumnMajorDataFrame<R extends ColumnMajorDataFrame.Row<C,V>, C extends ColumnMajorDataFrame.Column<R,V>,V> extends AbstractMutableDataFrame<R,C,V> {

    private UniqueIndex<R> rowIndex;

    private UniqueIndex<C> columnIndex;

    private List<C> columns = new ArrayList<C>();

    /**
     * The rows are fixed here; this class offers no way to add or remove rows afterwards.
     */
    public ColumnMajorDataFrame(R... rows) {
        rowIndex = new DefaultUniqueIndex<R>(rows);
    }

    @Override
    public Class getRowClass(R rowKey) {
        return Object.class;
    }

    @Override
    public Class getColumnClass(C column) {
        return column.getType();
    }

    @Override
    public V getValueAt(R row, C column) {
        // Values come from the Row object; Column.getValue is not consulted by this method.
        return row.getValue(column);
    }

    @Override
    public void setValueAt(R row, C column, V value) {

    }

    @Override
    public DataFrame join(Series series, C[] columns) {
        return null;
    }

    @Override
    public Series<C, ?> getRow(R row) {
        return null;
    }

    @Override
    public UniqueIndex<R> getRowIndex() {
        return rowIndex;
    }

    @Override
    public UniqueIndex<C> getColumnIndex() {
        // Rebuilt from the list only after addColumn has set it to null, so repeated calls between
        // additions reuse the same index.
        if (columnIndex == null) {
            columnIndex = new DefaultUniqueIndex<C>(columns, true);
        }

        return columnIndex;
    }

    public void addColumn(C column) {
        columns.add(column);
        // Cleared before notifying, so a listener that calls getColumnIndex inside its callback
        // already sees the new column.
        columnIndex = null;

        // The event names only the new column and reports structureChanged as true.
        notifyDataFrameChanged(new DataFrameEvent<R, C>(null, Collections.singletonList(column), true));
    }

    public void addColumn(int index, C column) {
        // ArrayList.add throws IndexOutOfBoundsException when index is negative or greater than
        // the current column count, and in that case no event is sent.
        columns.add(index, column);
        columnIndex = null;

        notifyDataFrameChanged(new DataFrameEvent<R, C>(null, Collections.singletonList(column), true));
    }

    public static interface Row<C,V> {
        V getValue(C column);
    }

    public static interface Column<R,V> {
        Class getType();

        V getValue(R row);
    }
}
