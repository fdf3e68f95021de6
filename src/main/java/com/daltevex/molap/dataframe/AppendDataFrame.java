/*
 * Presents two frames with the same column keys as one frame whose row keys are the union of both
 * sources' row keys. The row index lists first's keys and then second's keys that first lacks. It
 * is built lazily and cached until either source reports a change. Each value is read from first
 * when first holds the row key, and otherwise from second. Column keys and classes come from
 * first.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;

import java.util.LinkedHashSet;
import java.util.Set;

public class AppendDataFrame<Row, Column,V> extends AbstractDataFrame<Row, Column, V> {

    private final DataFrame<Row, Column, V> first;

    private final DataFrame<Row, Column, V> second;

    private UniqueIndex<Row> rowIndex;

    /**
     * Clearing rowIndex forces the union to be rebuilt on the next getRowIndex call, because rows
     * may have been added to or removed from either source. The forwarded event names no rows or
     * columns.
     */
    DataFrameListener<Row, Column> listener = new DataFrameListener<Row, Column>() {
        @Override
        public void dataFrameChanged(DataFrameEvent<Row, Column> event) {
            rowIndex = null;
            notifyDataFrameChanged(new DataFrameEvent<Row, Column>(null, null, event.isStructureChanged()));
        }
    };

    public AppendDataFrame(DataFrame<Row, Column, V> first, DataFrame<Row, Column, V> second) {
        this.first = first;
        this.second = second;

        first.addWeakDataFrameListener(listener);
        second.addWeakDataFrameListener(listener);
    }

    @Override
    public Class getRowClass(Row rowKey) {
        return null;
    }

    @Override
    public Class getColumnClass(Column column) {
        return first.getColumnClass(column);
    }

    @Override
    public V getValueAt(Row row, Column column) {
        // A key held by both sources always reads first's value, which matches the row index
        // keeping only the first occurrence; a key found in neither is still passed to second, and
        // second decides the outcome.
        if (first.getRowIndex().getAddress(row) >= 0) {
            return first.getValueAt(row, column);
        } else {
            return second.getValueAt(row, column);
        }
    }

    @Override
    public Series<Column, ?> getRow(Row row) {
        return null;
    }

    @Override
    public UniqueIndex<Row> getRowIndex() {
        // Example: first rows [a, b] and second rows [b, c] give the index [a, b, c], and b's
        // values then come from first.
        if (rowIndex == null) {
            // A LinkedHashSet keeps each key once, in first's order and then second's.
            Set<Row> rows = new LinkedHashSet<Row>();
            for (Row row : first.rows()) {
                rows.add(row);
            }
            for (Row row : second.rows()) {
                if (!rows.contains(row)) {
                    rows.add(row);
                }
            }

            rowIndex = new DefaultUniqueIndex<Row>((Row[]) rows.toArray());
        }
        return rowIndex;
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
