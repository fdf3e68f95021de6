/*
 * Presents a frame whose rows come from a source frame and whose columns are an ordered list of
 * Column objects, each computing its value from a row key. DataFrameColumn reads straight from the
 * source frame, while DerivedColumn and AbstractColumn subclasses supply their own values and can
 * report changes through ColumnListener. Changes travel upward: events from the source frame are
 * re-fired carrying only their rows, and every added column is given the shared columnListener, so
 * its ColumnEvent becomes a DataFrameEvent naming that column. The column index is built lazily
 * from the list and dropped whenever a column is added.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;
import com.daltevex.utils.Iterables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @param <R> row key type
 * @param <V> value type
 */
public class DerivedDataFrame<R, C, V> extends AbstractMutableDataFrame<R, DerivedDataFrame.Column<R, V>, V> {
    /**
     * Source of the row index; rows are not copied into this frame.
     */
    private final DataFrame<R, C, V> frame;
    /**
     * Cached index over the column list; null means getColumnIndex must rebuild it, and each add
     * method sets it back to null.
     */
    private UniqueIndex<Column<R, V>> columnIndex;

    /**
     * The order of this list defines column addresses.
     */
    private List<Column<R, V>> columns = new ArrayList<Column<R, V>>();

    @Override
    public Class getRowClass(R row) {
        // Row classes are not tracked, so every row reports Object.
        return Object.class;
    }

    @Override
    public Class getColumnClass(Column<R, V> column) {
        return column.getType();
    }

    @Override
    public V getValueAt(R row, Column<R, V> column) {
        // The column computes the value on each call and nothing is cached here, so results follow
        // the current state of whatever the column reads.
        return column.getValue(row);
    }

    @Override
    public Series<Column<R, V>, ?> getRow(R rowKey) {
        return null;  //todo: implement
    }

    @Override
    public DataFrame join(Series series, Column<R, V>[] joinColumnKeys) {
        return null;
    }

    @Override
    public UniqueIndex<R> getRowIndex() {
        // Shared with the source, so row count and row addresses are exactly those of the source
        // frame.
        return frame.getRowIndex();
    }

    @Override
    public UniqueIndex<Column<R, V>> getColumnIndex() {
        if (columnIndex == null) {
            // Built from the current column list and reused until a column is added.
            columnIndex = new DefaultUniqueIndex(columns, true);
        }

        return columnIndex;
    }

    public static abstract class AbstractColumn<R, V> implements Column<R, V> {
        /**
         * A copy-on-write list iterates over a snapshot, so a listener may be added while
         * notification is in progress without a ConcurrentModificationException.
         */
        private final List<ColumnListener<R, V>> listeners = new CopyOnWriteArrayList<ColumnListener<R, V>>();

        @Override
        public void addColumnListener(ColumnListener<R, V> listener) {
            listeners.add(listener);
        }

        protected void notifyColumnChanged(ColumnEvent<R, V> event) {
            for (ColumnListener<R, V> listener : listeners) {
                listener.columnChanged(event);
            }
        }
    }


    // could be a column of a data frame or an aggregation column
    public interface Column<R, V> {
        Class getType();

        V getValue(R rowKey);

        void addColumnListener(ColumnListener<R, V> listener);
    }

    public interface ColumnListener<R, V> {
        void columnChanged(ColumnEvent<R, V> event);
    }

    /**
     * Base for computed columns; the name only feeds toString, and the listener list is created on
     * the first registration.
     */
    public static abstract class DerivedColumn<R, C, V> implements Column<R, V> {
        private final C name;
        private final Class type;
        /**
         * Stays null until a listener registers; notifyColumnChanged checks for that.
         */
        private List<ColumnListener<R, V>> listeners;

        public DerivedColumn(C name, Class type) {
            this.name = name;
            this.type = type;
        }

        @Override
        public Class getType() {
            return type;
        }

        @Override
        public String toString() {
            // A null name makes this throw NullPointerException.
            return name.toString();
        }

        @Override
        public void addColumnListener(ColumnListener<R, V> listener) {
            if (listeners == null) listeners = new ArrayList<ColumnListener<R, V>>();
            listeners.add(listener);
        }

        protected void notifyColumnChanged(ColumnEvent<R, V> event) {
            if (listeners != null) {
                for (ColumnListener<R, V> listener : listeners) {
                    listener.columnChanged(event);
                }
            }
        }
    }

    /**
     * View of one source column: columnKey is used for lookups and label only for display; the
     * two-argument constructor uses the key as label.
     */
    public static class DataFrameColumn<R, C, V> implements Column<R, V> {
        private final DataFrame<R, C, V> frame;
        private final C columnKey;
        private final C label;

        public DataFrameColumn(DataFrame<R, C, V> frame, C columnKey) {
            this(frame, columnKey, columnKey);
        }

        public DataFrameColumn(DataFrame<R, C, V> frame, C columnKey, C label) {
            this.frame = frame;
            this.columnKey = columnKey;
            this.label = label;
        }

        @Override
        public Class getType() {
            return frame.getColumnClass(columnKey);
        }

        @Override
        public V getValue(R rowKey) {
            return frame.getValueAt(rowKey, columnKey);
        }

        /**
         * Its values come from the source frame, whose changes already reach this frame through
         * dataFrameListener.
         */
        @Override
        public void addColumnListener(ColumnListener<R, V> listener) {
            // no op
        }

        @Override
        public String toString() {
            return label.toString();
        }
    }


    /**
     * Names one column and the rows whose values changed; columnListener turns it into a
     * DataFrameEvent.
     */
    public static class ColumnEvent<R, V> {
        private final Iterable<R> affectedRows;
        private final Column<R, V> affectedColumn;

        public ColumnEvent(Iterable<R> affectedRows, Column<R, V> affectedColumn) {
            this.affectedRows = affectedRows;
            this.affectedColumn = affectedColumn;
        }

        public Iterable<R> getAffectedRows() {
            return affectedRows;
        }

        public Column<R, V> getAffectedColumn() {
            return affectedColumn;
        }
    }


    public DerivedDataFrame(DataFrame<R, C, V> frame) {
        this.frame = frame;

        // Java runs field initializers before the constructor body, so dataFrameListener is
        // already set here; keeping it in a final field gives this frame a strong reference to it
        // for its lifetime.
        frame.addWeakDataFrameListener(dataFrameListener);
    }

    /**
     * Each key goes through addColumn, so one event is fired per key.
     */
    public void addDataFrameColumns(C... columnKeys) {
        for (C columnKey : columnKeys) {
            addColumn(new DataFrameColumn(frame, columnKey));
        }
    }

    public DataFrameColumn addDataFrameColumn(C columnKey) {
        DataFrameColumn column = new DataFrameColumn(frame, columnKey);
        addColumn(column);
        return column;
    }


    /**
     * Appends all columns first, then fires a single event listing them; an empty array still
     * fires an event with no columns.
     */
    public void addColumns(Column<R, V>... columns) {
        for (Column column : columns) {
            this.columns.add(column);
            column.addColumnListener(columnListener);
        }
        // Cleared before notifying so listeners that call getColumnIndex see the new columns.
        columnIndex = null;
        // Rows are null because no row changed; the structure flag is true because the column
        // count changed.
        notifyDataFrameChanged(new DataFrameEvent(null, Iterables.forArray(columns), true));
    }

    public void addColumn(Column<R, V> column) {
        this.columns.add(column);
        column.addColumnListener(columnListener);
        columnIndex = null;
        notifyDataFrameChanged(new DataFrameEvent(null, Collections.singletonList(column), true));
    }


    /**
     * Columns at and after index shift one address to the right; List.add throws
     * IndexOutOfBoundsException if index is outside 0 to the current size.
     */
    public void addColumn(int index, Column<R, V> column) {
        this.columns.add(index, column);
        column.addColumnListener(columnListener);
        columnIndex = null;
        notifyDataFrameChanged(new DataFrameEvent(null, Collections.singletonList(column), true));
    }

    @Override
    public void setValueAt(R row, Column<R, V> column, V value) {
    }

    private final DataFrameListener<R, C> dataFrameListener = new DataFrameListener<R, C>() {
        @Override
        public void dataFrameChanged(DataFrameEvent<R, C> event) {
            // Forwards the rows affected in the source and whether its structure changed, leaving
            // the affected columns null.
            notifyDataFrameChanged(new DataFrameEvent(event.getAffectedRows(), null, event.isStructureChanged()));
        }
    };

    /**
     * One instance is registered on every column, so all column events funnel through it.
     */
    final ColumnListener<R, V> columnListener = new ColumnListener<R, V>() {
        @Override
        public void columnChanged(ColumnEvent<R, V> event) {
            // Structure flag false: only values in an existing column changed, not the shape of
            // the frame.
            notifyDataFrameChanged(new DataFrameEvent(event.getAffectedRows(), Collections.singletonList(event.getAffectedColumn()), false));
        }
    };
}
