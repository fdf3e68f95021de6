/*
 * Presents a wrapped dataframe under new row and column keys, which a recipe supplies as two
 * unique indexes. A key's address in the new index is used as an address into the wrapped
 * dataframe's own keys, and the value is read from the wrapped dataframe under the key found
 * there. Both indexes are built on first use and thrown away when the wrapped dataframe or the
 * recipe changes; each reset also sends a change event to this frame's listeners. Columns can also
 * be read as a series that maps rows the same way.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.AbstractSeries;
import com.daltevex.molap.series.Series;

/**
 * Wraps a dataframe with new row and column indexes.
 */
public class ReIndexedDataFrame<R, C, V, X, Y> extends AbstractMutableDataFrame<R, C, V> implements MutableDataFrame<R, C, V> {

    /**
     * Caches built lazily by getRowIndex and getColumnIndex. Null means "rebuild on next access",
     * which is how both change paths invalidate them.
     */
    private UniqueIndex<C> columnIndex;
    private UniqueIndex<R> rowIndex;

    /**
     * Address i in the recipe's row index is taken to mean address i in this dataframe's row keys,
     * and likewise for columns, so the recipe's indexes must follow the wrapped dataframe's
     * address order.
     */
    protected final DataFrame<X, Y, V> dataFrame;
    private ReIndexRecipe<R, C> recipe;

    /**
     * Listens to changes in the underlying dataframe.
     */
    private final DataFrameListener<X, Y> dataFrameListener = new DataFrameListener<X, Y>() {
        @Override
        public void dataFrameChanged(final DataFrameEvent<X, Y> event) {
            // Any change in the wrapped dataframe, whatever the event says, clears both cached
            // indexes.
            ReIndexedDataFrame.this.dataFrameChanged();
        }
    };

    /**
     * Construct a new re-indexed dataframe with given parameters.
     *
     * @param dataFrame  the wrapped dataframe
     * @param recipe     the re-index recipe
     */
    public ReIndexedDataFrame(final DataFrame<X, Y, V> dataFrame, final ReIndexRecipe<R, C> recipe) {
        this.dataFrame = dataFrame;
        this.recipe = recipe;

        // The listener lives in a final field of this object, so the wrapper keeps its own
        // reference to what it registers here.
        dataFrame.addWeakDataFrameListener(dataFrameListener);
    }

    /**
     * Sets a new recipe to re-index the underlying dataframe.
     *
     * @param recipe  the new re-index recipe
     */
    protected void setRecipe(ReIndexRecipe<R, C> recipe) {
        // Passing the same recipe instance again keeps the cached indexes and sends no event.
        if (this.recipe != recipe) {
            this.recipe = recipe;

            rowIndex = null;
            columnIndex = null;

            // A recipe change sends the flag as true, while a change in the wrapped dataframe
            // sends it as false; otherwise the two events are alike.
            notifyDataFrameChanged(new DataFrameEvent<R, C>(null, null, true));
        }
    }

    /**
     * Fire a dataframe changed event has the underlying dataframe has changed.
     */
    protected void dataFrameChanged() {
        rowIndex = null;
        columnIndex = null;
        notifyDataFrameChanged(new DataFrameEvent<R, C>(null, null, false));
    }

    /**
     * {@inheritDoc}
     */
    public Class getRowClass(final R row) {
        // Maps the new row key to an address, takes the wrapped dataframe's key at that address,
        // and asks the wrapped dataframe for that key's class.
        return dataFrame.getRowClass(dataFrame.getRowKey(getRowIndex().getAddress(row)));
    }

    /**
     * {@inheritDoc}
     */
    public Class getColumnClass(final C column) {
        return dataFrame.getColumnClass(dataFrame.getColumnKey(getColumnIndex().getAddress(column)));
    }

    /**
     * {@inheritDoc}
     */
    public V getValueAt(final R row, final C column) {
        // For example, if the row index puts "b" at address 1 and the wrapped dataframe's row key
        // at address 1 is "x", the value comes from the wrapped cell ("x", the column's mapped
        // key).
        final int rowAddress = getRowIndex().getAddress(row);
        final int columnAddress = getColumnIndex().getAddress(column);

        // A negative address marks a key the new index does not hold, and the result is then null
        // without the wrapped dataframe being read.
        if (rowAddress >= 0 && columnAddress >= 0) {
            final X rowKey = dataFrame.getRowKey(rowAddress);
            final Y columnKey = dataFrame.getColumnKey(columnAddress);
            return dataFrame.getValueAt(rowKey, columnKey);
        } else {
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setValueAt(final R row, final C column, final V value) {
        // The write is dropped silently if the wrapped dataframe is not mutable or if either key
        // is not in the new indexes.
        if (dataFrame instanceof MutableDataFrame) {
            final int rowAddress = getRowIndex().getAddress(row);
            final int columnAddress = getColumnIndex().getAddress(column);

            if (rowAddress >= 0 && columnAddress >= 0) {
                //noinspection unchecked
                ((MutableDataFrame<X, Y, V>) dataFrame).setValueAt(dataFrame.getRowKey(rowAddress), dataFrame.getColumnKey(columnAddress), value);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public Series<C, ?> getRow(final R row) {
        return null;
    }

    public Series<R, V> getColumn(final C column) {
        return new ColumnSeries(column);
    }

    /** {@inheritDoc} */
    @Override
    public Iterable<R> rows() {
        return getRowIndex().keys();
    }

    /** {@inheritDoc} */
    @Override
    public Iterable<C> columns() {
        return getColumnIndex().keys();
    }

    /** {@inheritDoc} */
    @Override
    public R getRowKey(int index) {
        return getRowIndex().getKey(index);
    }

    /** {@inheritDoc} */
    @Override
    public C getColumnKey(int index) {
        return getColumnIndex().getKey(index);
    }

    /** {@inheritDoc} */
    @Override
    public int getRowAddress(R rowKey) {
        return getRowIndex().getAddress(rowKey);
    }

    /** {@inheritDoc} */
    @Override
    public int getColumnAddress(C columnKey) {
        return getColumnIndex().getAddress(columnKey);
    }

    /** {@inheritDoc} */
    @Override
    public int getRowCount() {
        return getRowIndex().getSize();
    }

    /** {@inheritDoc} */
    @Override
    public int getColumnCount() {
        return getColumnIndex().getSize();
    }

    /** {@inheritDoc} */
    public DataFrame join(final Series series, final C[] columns) {
        throw new IllegalStateException("Not implemented");
    }

    /**
     * {@inheritDoc}
     */
    public UniqueIndex<R> getRowIndex() {
        // The recipe is called at most once per invalidation; later calls reuse the cached index
        // until a change event resets it.
        if (rowIndex == null) {
            rowIndex = recipe.buildRowIndex();
        }
        return rowIndex;
    }

    /**
     * {@inheritDoc}
     */
    public UniqueIndex<C> getColumnIndex() {
        if (columnIndex == null) {
            columnIndex = recipe.buildColumnIndex();
        }
        assert columnIndex != null;
        return columnIndex;
    }

    /**
     * Represents a re-index recipe.
     */
    public interface ReIndexRecipe<R, C> {

        /**
         * Re-index rows.
         *
         * @return unique row index
         */
        UniqueIndex<R> buildRowIndex();

        /**
         * Re-index columns.
         *
         * @return unique column index
         */
        UniqueIndex<C> buildColumnIndex();
    }

    /**
     * Exposes one column of this frame as a series keyed by the new row keys, reading cells from
     * the matching column series of the wrapped dataframe.
     */
    private class ColumnSeries extends AbstractSeries<R, V> {

        private final C column;
        private final Series<X, V> series;

        private ColumnSeries(final C column) {
            assert column != null;

            this.column = column;

            final int address = getColumnIndex().getAddress(column);
            // For an unknown column the series stays null, and getType and get then report null.
            if (address >= 0) {
                // The wrapped column series is looked up once, when this series is created,
                // through the column index current at that moment.
                series = dataFrame.getColumn(dataFrame.getColumnKey(address));
            } else {
                series = null;
            }
        }

        @Override
        public Object getName() {
            return column;
        }

        @Override
        public Class getType() {
            return series != null ? series.getType() : null;
        }

        @Override
        public V get(final R row) {
            // Rows, unlike the column, are mapped through the row index current at each call.
            final int address = getRowIndex().getAddress(row);
            if (address >= 0 && series != null) {
                return series.get(dataFrame.getRowKey(address));
            } else {
                return null;
            }
        }

        /** {@inheritDoc} */
        @Override
        public R getKey(int index) {
            // Key lookup, size, addresses and key iteration all go to the enclosing frame, so this
            // series always has the same rows as the frame.
            return ReIndexedDataFrame.this.getRowKey(index);
        }

        @Override
        public int size() {
            return ReIndexedDataFrame.this.getRowCount();
        }

        /** {@inheritDoc} */
        @Override
        public int getAddress(R key) {
            return ReIndexedDataFrame.this.getRowAddress(key);
        }

        @Override
        public Iterable<R> keys() {
            return ReIndexedDataFrame.this.rows();
        }

        @Override
        public <L> Series<L, V> reindex(L... keys) {
            return null;
        }

        @Override
        public Series<R, V> head(int count) {
            return null;
        }

        @Override
        public Series<R, V> tail(int count) {
            return null;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Beyond the superclass check, two column series are equal only if they name equal
            // columns.
            if (!super.equals(o)) return false;

            ColumnSeries that = (ColumnSeries) o;

            if (!column.equals(that.column)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Mixes in the column's hash, so series that equals finds equal get equal hash codes.
            int result = super.hashCode();
            result = 31 * result + column.hashCode();
            return result;
        }
    }
}
