/*
 * Presents another DataFrame through an ordered, chosen set of columns. Each column is either
 * copied by key from the wrapped frame or derived, computing its own values. Rows come straight
 * from the wrapped frame's row index. The column index is built by the recipe set in the
 * constructor from the keys of the columns map, in insertion order. Name, type and value lookups
 * are delegated to the Column stored under the key, and derived columns report changes through a
 * shared listener that turns them into data-frame events on this wrapper.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class WrappedDataFrame<R, C, V> extends ReMappedDataFrame<R, C, V> {

    /**
     * Insertion-ordered, so the recipe lists columns in the order they were first added; putting
     * an existing key again replaces its Column but keeps its position.
     */
    private Map<C, Column<R, C, V>> columns = new LinkedHashMap<C, Column<R, C, V>>();
    /**
     * Shared by derived columns added through addDerivedColumn; it turns a column change into a
     * DataFrameEvent naming only that column and carrying the column's affected rows.
     */
    private final ColumnListener<R, C, V> columnListener = new ColumnListener<R, C, V>() {
        @Override
        public void columnChanged(ColumnEvent<R, C, V> columnEvent) {
            notifyDataFrameChanged(new DataFrameEvent<R, C>(columnEvent.getAffectedRows(), Collections.singleton(columnEvent.getAffectedColumn()), false));
        }
    };

    public WrappedDataFrame(final DataFrame<R, C, V> frame) {
        // An anonymous recipe that reads the columns field cannot be created inside the super
        // call, so null is passed there and the recipe is set right after.
        super(frame, null);
        setRecipe(new ReMappedRecipe<R, C>() {
            @Override
            public UniqueIndex<R> buildRowIndex() {
                // Rows are not remapped: the wrapped frame's row index is reused as is.
                return frame.getRowIndex();
            }

            @Override
            public UniqueIndex<C> buildColumnIndex() {
                // Built from the keys present when the recipe is asked, so it reflects the columns
                // added up to that point.
                return new DefaultUniqueIndex<C>(columns.keySet(), false);
            }
        });
    }

    @Override
    public String getColumnName(C columnKey) {
        // The key must have been added through one of the add methods; otherwise the map returns
        // null and the call throws NullPointerException.
        return columns.get(columnKey).getColumnName();
    }

    @Override
    public Class getColumnClass(C columnKey) {
        return columns.get(columnKey).getType();
    }

    @Override
    public V getValueAt(R row, C column) {
        // Checked only when assertions are enabled; without them a missing column fails on the
        // next line with NullPointerException.
        assert columns.containsKey(column) : "Column " + column + " doesn't exists";
        // Passes this wrapper so a derived column can read other columns of the same view.
        return columns.get(column).getValue(this, row);
    }

    public void addOriginalColumns() {
        for (C column : dataFrame.columns()) {
            columns.put(column, new InternalDataFrameColumn(column));
        }
        // Notifies once after the whole batch, so the inherited code sees all new columns
        // together.
        dataFrameChanged();
    }

    public void addOriginalColumn(C... columnKeys) {
        for (C column : columnKeys) {
            columns.put(column, new InternalDataFrameColumn(column));
        }
        dataFrameChanged();
    }

    /**
     * Unlike the original-column methods, this notifies after each column: three columns give
     * three calls, and an empty argument list gives none.
     */
    public void addDerivedColumn(Column<R, C, V> ... column) {
        for (Column<R, C, V> c : column) {
            this.columns.put(c.getKey(), c);
            c.addColumnListener(columnListener);
            dataFrameChanged();
        }
    }

    /**
     * Lets the inner InternalDataFrameColumn read the inherited dataFrame field.
     */
    private DataFrame<R, C, V> getFrame() {
        return dataFrame;
    }

    public static class ColumnEvent<R, C, V> {

        private final Iterable<R> rows;

        private final C column;

        public ColumnEvent(Iterable<R> rows, C column) {
            this.rows = rows;
            this.column = column;
        }

        public Iterable<R> getAffectedRows() {
            return rows;
        }

        public C getAffectedColumn() {
            return column;
        }
    }

    public static interface ColumnListener<R, C, V> {

        public void columnChanged(ColumnEvent<R, C, V> columnEvent);
    }

    /**
     * Exposes frameColumn of a frame fixed at construction under key; the wrapper passed to
     * getValue is not used, and no events are ever fired.
     */
    public static class DataFrameColumn<R, C, V> implements Column<R, C, V> {

        private final DataFrame<R, C, V> frame;

        private final C key;

        private final C frameColumn;

        public DataFrameColumn(DataFrame<R, C, V> frame, C frameColumn, C key) {
            this.frame = frame;
            this.frameColumn = frameColumn;
            this.key = key;
        }

        public DataFrameColumn(DataFrame<R, C, V> frame, C column) {
            this(frame, column, column);
        }

        @Override
        public C getKey() {
            return key;
        }

        @Override
        public Class getType() {
            return frame.getColumnClass(frameColumn);
        }

        @Override
        public String getColumnName() {
            return key.toString();
        }

        @Override
        public V getValue(WrappedDataFrame<R, C, V> frame, R row) {
            return this.frame.getValueAt(row, frameColumn);
        }

        @Override
        public void addColumnListener(ColumnListener<R, C, V> columnListener) {

        }
    }

    /**
     * Non-static so it reads the enclosing wrapper's frame; the name is looked up under key, while
     * type and values come from frameColumn, and the two match when the one-argument constructor
     * is used.
     */
    public class InternalDataFrameColumn implements Column<R, C, V> {

        private final C key;

        private final C frameColumn;

        public InternalDataFrameColumn(C key, C frameColumn) {
            this.key = key;
            this.frameColumn = frameColumn;
        }

        public InternalDataFrameColumn(C column) {
            this(column, column);
        }

        @Override
        public C getKey() {
            return key;
        }

        @Override
        public Class getType() {
            return dataFrame.getColumnClass(frameColumn);
        }

        @Override
        public String getColumnName() {
            return dataFrame.getColumnName(key);
        }

        @Override
        public V getValue(WrappedDataFrame<R, C, V> frame, R row) {
            return getFrame().getValueAt(row, frameColumn);
        }

        @Override
        public void addColumnListener(ColumnListener<R, C, V> columnListener) {

        }


    }

    /**
     * Abstract superclass for derived columns.
     */
    public static abstract class DerivedColumn<R, C, V> implements Column<R, C, V> {

        private final C key;

        private final Class type;
        /**
         * Created on first registration, so a column without listeners notifies nobody.
         */
        private List<ColumnListener<R, C, V>> listeners;

        public DerivedColumn(C key, Class type) {
            this.key = key;
            this.type = type;
        }

        @Override
        public String getColumnName() {
            return key.toString();
        }

        @Override
        public C getKey() {
            return key;
        }

        @Override
        public Class getType() {
            return type;
        }

        @Override
        public String toString() {
            return key.toString();
        }

        @Override
        public void addColumnListener(ColumnListener<R, C, V> columnListener) {
            if (listeners == null) {
                listeners = new ArrayList<ColumnListener<R, C, V>>();
            }
            listeners.add(columnListener);
        }

        protected void notifyColumnChanged(ColumnEvent<R, C, V> columnEvent) {
            if (listeners != null) {
                for (ColumnListener<R, C, V> columnListener : listeners) {
                    columnListener.columnChanged(columnEvent);
                }
            }
        }
    }

    public static abstract class AbstractColumn<R, C, V> implements Column<R, C, V> {

        /**
         * Copy-on-write: each notification iterates over a snapshot, so a listener added during
         * notification is not called in that pass.
         */
        private final List<ColumnListener<R, C, V>> listeners = new CopyOnWriteArrayList<ColumnListener<R, C, V>>();

        @Override
        public void addColumnListener(ColumnListener<R, C, V> columnListener) {
            listeners.add(columnListener);
        }

        protected void notifyColumnChanged(ColumnEvent<R, C, V> columnEvent) {
            for (ColumnListener columnListener : listeners) {
                columnListener.columnChanged(columnEvent);
            }
        }
    }

    public static interface Column<R, C, V> {

        public C getKey();

        public Class getType();

        public String getColumnName();

        /**
         * Receives the wrapper so an implementation can compute its value from other columns of
         * the same view.
         */
        public V getValue(WrappedDataFrame<R, C, V> frame, R row);

        public void addColumnListener(ColumnListener<R, C, V> columnListener);
    }


}
