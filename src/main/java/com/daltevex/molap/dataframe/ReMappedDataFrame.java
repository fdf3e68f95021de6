package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;

/**
 * Wraps a dataframe with new row and column indexes.
 */
public class ReMappedDataFrame<R, C, V> extends AbstractMutableDataFrame<R, C, V> implements MutableDataFrame<R, C, V> {

    /**
     * Used only while a recipe is set. Without one, the wrapped dataframe's indexes are returned
     * directly.
     */
    private UniqueIndex<R> rowIndex;
    private UniqueIndex<C> columnIndex;

    protected DataFrame<R, C, V> dataFrame;
    private ReMappedRecipe<R, C> recipe;

    /**
     * Listens to changes in the underlying dataframe.
     */
    private final DataFrameListener<R, C> dataFrameListener = new DataFrameListener<R, C>() {
        @Override
        public void dataFrameChanged(final DataFrameEvent<R, C> event) {
            ReMappedDataFrame.this.dataFrameChanged();
        }
    };

    /**
     * Construct a new re-mapped dataframe with given parameters.
     *
     * @param dataFrame  the wrapped dataframe
     * @param recipe     the re-map recipe
     */
    public ReMappedDataFrame(final DataFrame<R, C, V> dataFrame, final ReMappedRecipe<R, C> recipe) {
        this.dataFrame = dataFrame;
        this.recipe = recipe;

        // The wrapped dataframe may be null here and supplied later through setDataFrame.
        if (dataFrame != null) {
            dataFrame.addWeakDataFrameListener(dataFrameListener);
        }
    }

    /**
     * Sets a new underlying dataframe to re-map.
     *
     * @param dataFrame  the new underlying dataframe
     */
    public void setDataFrame(DataFrame<R, C, V> dataFrame) {
        if (this.dataFrame != dataFrame) {
            if (this.dataFrame != null) {
                // Detach from the old dataframe first, so its later changes no longer reset this
                // one's indexes.
                this.dataFrame.removeDataFrameListener(dataFrameListener);
            }

            this.dataFrame = dataFrame;

            if (this.dataFrame != null) {
                this.dataFrame.addWeakDataFrameListener(dataFrameListener);
            }

            // Clears the cached indexes and notifies, since the new dataframe may hold different
            // rows and columns.
            dataFrameChanged();
        }
    }

    /**
     * Sets a new recipe to re-map the underlying dataframe.
     *
     * @param recipe  the new re-map recipe
     */
    public void setRecipe(ReMappedRecipe<R, C> recipe) {
        if (this.recipe != recipe) {
            this.recipe = recipe;

            rowIndex = null;
            columnIndex = null;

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
        // Keys pass through unchanged. The recipe only chooses which keys appear and in what
        // order, so every key it yields must exist in the wrapped dataframe.
        return dataFrame.getRowClass(row);
    }

    /**
     * {@inheritDoc}
     */
    public Class getColumnClass(final C column) {
        return dataFrame.getColumnClass(column);
    }

    /**
     * {@inheritDoc}
     */
    public V getValueAt(final R row, final C column) {
        return dataFrame.getValueAt(row, column);
    }

    /**
     * {@inheritDoc}
     */
    public void setValueAt(final R row, final C column, final V value) {
        if (dataFrame instanceof MutableDataFrame) {
            //noinspection unchecked
            ((MutableDataFrame<R, C, V>) dataFrame).setValueAt(row, column, value);
        }
    }

    /**
     * {@inheritDoc}
     */
    public Series<C, ?> getRow(final R row) {
        return null;
    }

    /** {@inheritDoc} */
    public DataFrame join(final Series series, final C[] columns) {
        throw new IllegalStateException("Not implemented");
    }

    /**
     * {@inheritDoc}
     */
    public UniqueIndex<R> getRowIndex() {
        // With a null recipe this dataframe mirrors the wrapped dataframe's indexes, and the
        // cached fields are neither filled nor read.
        if (recipe != null) {
            if (rowIndex == null) {
                rowIndex = recipe.buildRowIndex();
            }
            return rowIndex;
        } else {
            return dataFrame.getRowIndex();
        }
    }

    /**
     * {@inheritDoc}
     */
    public UniqueIndex<C> getColumnIndex() {
        if (recipe != null) {
            if (columnIndex == null) {
                columnIndex = recipe.buildColumnIndex();
            }
            return columnIndex;
        } else {
            return dataFrame.getColumnIndex();
        }
    }

    /**
     * Represents a re-map recipe.
     */
    public interface ReMappedRecipe<R, C> {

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
}
