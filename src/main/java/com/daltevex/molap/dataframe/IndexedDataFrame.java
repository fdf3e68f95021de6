/*
 * Holds a frame built from an array of Series, one per column, with row and column indexes mapping
 * keys to addresses. A cell lookup resolves the column key to an address in the column index, then
 * asks the series at that address for the row key. The varargs constructor takes the row index
 * from the union of all series keys and names each column by its series name or, if that is null,
 * by its position. reindexRows builds a new frame keyed by MultiKeys of chosen column values,
 * whose ReindexedColumnSeries map each new key back to this frame's row at the same address.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.MultiKey;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.AbstractSeries;
import com.daltevex.molap.series.Series;

import java.util.HashSet;
import java.util.Set;

/**
 * An indexed data frame provides an unique row index and an unique column index
 * to a container for data tables in which columns are of the same length and can containerize data of the same type.
 *
 * @param <R> row key type
 * @param <V> value type
 */
public class IndexedDataFrame<R, V> extends AbstractDataFrame<R, Object, V> {
    /**
     * Column address i must line up with columns[i]; every cell lookup relies on this.
     */
    private final UniqueIndex<Object> columnIndex;
    private final UniqueIndex<R> rowIndex;

    private final Series<R, V>[] columns;

    /**
     * Takes the indexes and series as given, with no check that they agree in size or order.
     */
    public IndexedDataFrame(UniqueIndex<R> rowIndex, UniqueIndex columnIndex, Series<R, V>[] columns) {
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
        this.columns = columns;
    }


    public IndexedDataFrame(Series<R, V>... columns) {
        this.columns = columns;

        // A key present in several series is kept once; row order then follows the set's iteration
        // order, not the order of the series.
        Set<R> rowKeys = new HashSet<R>();
        for (Series<R, V> column : columns) {
            for (R key : column.keys()) {
                rowKeys.add(key);
            }
        }

        Object[] columnKeys = new Object[columns.length];
        for (int address = 0; address < columns.length; address++) {
            Series<R, V> column = columns[address];
            // E.g. series named price, unnamed, qty get column keys price, 1 and qty.
            if (column.getName() != null) {
                columnKeys[address] = column.getName();
            } else {
                columnKeys[address] = address;
            }
        }

        R[] keys = (R[]) rowKeys.toArray();

        rowIndex = new DefaultUniqueIndex<R>(keys);
        columnIndex = new DefaultUniqueIndex<Object>(columnKeys);
    }


    @Override
    public UniqueIndex<Object> getColumnIndex() {
        return columnIndex;
    }

    @Override
    public UniqueIndex<R> getRowIndex() {
        return rowIndex;
    }

    @Override
    public Class getRowClass(R row) {
        return null;
    }


    @Override
    public Class getColumnClass(Object column) {
        // An unknown column gives a negative address and an exception here, whereas getValueAt
        // returns null for it.
        int address = columnIndex.getAddress(column);
        if (address >= 0) {
            return columns[address].getType();
        } else {
            throw new IllegalArgumentException("Column not found " + column);
        }
    }

    @Override
    public Series<Object, ?> getRow(R row) {
        return null;
    }

    @Override
    public Series<R, V> getColumn(Object column) {
        // A new view on each call, reading through this frame, so it reflects the current series.
        return new ColumnSeries(column, rowIndex);
    }

    @Override
    public V getValueAt(R row, Object column) {
        // A missing column yields null; a missing row is left to the series' own get.
        int address = columnIndex.getAddress(column);
        if (address >= 0) {
            return columns[address].get(row);
        }

        return null;
    }

    @Override
    public Iterable<R> rows() {
        return rowIndex.keys();
    }

    @Override
    public Iterable<Object> columns() {
        return columnIndex.keys();
    }

    @Override
    public R getRowKey(int address) {
        return rowIndex.getKey(address);
    }

    @Override
    public Object getColumnKey(int address) {
        return columnIndex.getKey(address);
    }

    @Override
    public int getRowAddress(R key) {
        return rowIndex.getAddress(key);
    }

    @Override
    public int getColumnAddress(Object key) {
        return columnIndex.getAddress(key);
    }

    @Override
    public int getRowCount() {
        return rowIndex.getSize();
    }

    @Override
    public int getColumnCount() {
        return columnIndex.getSize();
    }

    @Override
    public DataFrame<MultiKey, Object, V> reindexRows(Object... keyColumns) {
        // k counts rows written, so newKeys[i] belongs to the row at position i of rows().
        int k = 0;
        MultiKey[] newKeys = new MultiKey[getRowCount()];

        for (R row : rows()) {
            Object[] keyValues = new Object[keyColumns.length];
            int n = 0;

            // Values are taken in keyColumns order: keys a, b with values x and 3 give MultiKey(x,
            // 3).
            for (Object keyColumn : keyColumns) {
                keyValues[n++] = getValueAt(row, keyColumn);
            }

            newKeys[k++] = new MultiKey(keyValues);
        }


        // Address i in the new index corresponds to address i in this frame's row index, because
        // keys were written in rows() order.
        UniqueIndex index = new DefaultUniqueIndex(newKeys);


        Series[] newColumns = new Series[getColumnCount()];

        int n = 0;
        for (Object column : columns()) {
            // Each new column shares the one MultiKey index and reads from this frame.
            newColumns[n++] = new ReindexedColumnSeries(column, index);
        }


        // The column index is reused, so column keys and addresses stay unchanged.
        return new IndexedDataFrame<MultiKey, V>(index, columnIndex, newColumns);
    }

    @Override
    public DataFrame join(Series series, Object[] keyColumns) {
        return null;
    }

    /**
     * Series view of one column that looks cells up through the enclosing frame.
     */
    public class ColumnSeries extends AbstractSeries<R, V> {
        private Object column;
        private UniqueIndex index;

        private ColumnSeries(Object column, UniqueIndex index) {
            assert column != null;
            this.column = column;
            this.index = index;
        }

        @Override
        public Object getName() {
            return column;
        }

        @Override
        public Class getType() {
            return getColumnClass(column);
        }

        @Override
        public V get(R key) {
            // Turns the key into an address in index, then back into a key through rowIndex; when
            // index is rowIndex this returns the same key.
            int address = index.getAddress(key);
            if (address >= 0) {
                return getValueAt(rowIndex.getKey(address), column);
            }

            return null;
        }

        /**
         * getKey and getAddress use the frame's row index rather than index.
         */
        @Override
        public R getKey(int address) {
            return getRowKey(address);
        }

        @Override
        public int size() {
            return index.getSize();
        }

        @Override
        public int getAddress(R key) {
            return getRowAddress(key);
        }

        @Override
        public Iterable<R> keys() {
            return index.keys();
        }

        @Override
        public <L> Series<L, V> reindex(L... keys) {
            return null;
        }

        @Override
        public Series<R, V> head(int size) {
            return null;
        }

        @Override
        public Series<R, V> tail(int size) {
            return null;
        }
    }

    /**
     * Series view of one column keyed by the MultiKeys from reindexRows.
     */
    public class ReindexedColumnSeries<K> extends AbstractSeries<K, V> {
        private Object column;
        private UniqueIndex index;

        private ReindexedColumnSeries(Object column, UniqueIndex index) {
            assert column != null;
            this.column = column;
            this.index = index;
        }

        @Override
        public Object getName() {
            return column;
        }

        @Override
        public Class getType() {
            return getColumnClass(column);
        }

        @Override
        public V get(K key) {
            int address = index.getAddress(key);
            if (address >= 0) {
                // New key to address in the new index, then the original row key at that address:
                // if MultiKey(x, 3) sits at address 4, the value comes from this frame's row at
                // address 4.
                return getValueAt(rowIndex.getKey(address), column);
            }

            return null;
        }

        @Override
        public K getKey(int address) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public int size() {
            return index.getSize();
        }

        @Override
        public int getAddress(K key) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public Iterable<K> keys() {
            return index.keys();
        }

        @Override
        public <L> Series<L, V> reindex(L... keys) {
            return null;
        }

        @Override
        public Series<K, V> head(int size) {
            return null;
        }

        @Override
        public Series<K, V> tail(int size) {
            return null;
        }
    }

}
