/*
 * Stacks two frames into one view whose rows are keyed by consecutive integers rather than by the
 * sources' own row keys. An integer key below first's row count reads first's row at that
 * position, and the rest read second's rows after that count is subtracted. Column keys and column
 * classes are taken from first alone. One listener, registered on both sources, drops the cached
 * row index and passes each change on to this frame's own listeners.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.IntegerUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;

public class AppendAndReindexDataFrame<Row, Column, V> extends AbstractDataFrame<Integer, Column, V> {

    private final DataFrame<Row, Column, V> first;

    private final DataFrame<Row, Column, V> second;

    private UniqueIndex<Integer> rowIndex;

    /**
     * Shared by both sources; it re-announces every change with affected rows and columns left
     * null, forwarding only the structureChanged flag, so listeners of this frame must treat any
     * event as touching everything.
     */
    DataFrameListener<Row, Column> listener = new DataFrameListener<Row, Column>() {
        @Override
        public void dataFrameChanged(DataFrameEvent<Row, Column> event) {
            rowIndex = null;
            notifyDataFrameChanged(new DataFrameEvent<Integer, Column>(null, null, event.isStructureChanged()));
        }
    };

    public AppendAndReindexDataFrame(DataFrame<Row, Column, V> first, DataFrame<Row, Column, V> second) {
        this.first = first;
        this.second = second;
        
        first.addWeakDataFrameListener(listener);
        second.addWeakDataFrameListener(listener);
    }

    @Override
    public Class getRowClass(Integer rowKey) {
        return null;
    }

    @Override
    public Class getColumnClass(Column column) {
        return first.getColumnClass(column);
    }

    @Override
    public V getValueAt(Integer row, Column column) {
        // Example with 3 rows in first and 2 in second: key 1 reads first's row at address 1, key
        // 4 becomes address 1 of second, and key 5 becomes address 2, which fails the second check
        // and yields null.
        int rowAddress = row;
        if (rowAddress < first.getRowCount()) {
            return first.getValueAt(first.getRowKey(rowAddress), column);
        } else {
            rowAddress = rowAddress - first.getRowCount();
            if (rowAddress < second.getRowCount()) {
                return second.getValueAt(second.getRowKey(rowAddress), column);
            }
        }

        return null;
    }

    @Override
    public Series<Column, ?> getRow(Integer row) {
        return null;
    }

    @Override
    public UniqueIndex<Integer> getRowIndex() {
        // rowIndex is only ever assigned null in this class, so the index is rebuilt from the
        // current row counts on each call; with 3 and 2 rows it spans 0 to 4.
        if (rowIndex == null) {
            // Row keys are the consecutive addresses over both frames
            return new IntegerUniqueIndex(0, first.getRowCount() + second.getRowCount() - 1);
        } else {
            return rowIndex;
        }
    }

    @Override
    public UniqueIndex<Column> getColumnIndex() {
        return first.getColumnIndex();
    }

    @Override
    public DataFrame join(Series series, Column[] columns) {
        return null;
    }
}
