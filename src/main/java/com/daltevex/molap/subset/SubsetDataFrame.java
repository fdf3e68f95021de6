/*
 * Maintains a filtered view of a source data frame whose rows are the intersection of the active
 * rows reported by its registered dimensions. Dimensions are created through the get...Dimension
 * methods, added to one list, and at once reduced against the rows left by every other dimension.
 * When a dimension's filter changes, it calls back through the shared filtering callback, which
 * reduces all other reducable dimensions and then runs updateFilters. updateFilters intersects all
 * dimensions, reports newly filtered and unfiltered rows to the optional MutableFilter, and
 * installs a recipe whose row index holds just the active rows. Throughout, a null index array
 * means no dimension restricts the rows.
 */
package com.daltevex.molap.subset;

import com.daltevex.filter.Filter;
import com.daltevex.filter.MutableFilter;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.ReMappedDataFrame;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.selection.MutableSelection;

import gnu.trove.map.hash.THashMap;
import gnu.trove.set.TIntSet;
import gnu.trove.set.hash.TIntHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class SubsetDataFrame<Row, Column, Value> extends ReMappedDataFrame<Row, Column, Value> {

    private static final int threadCount = Math.max(Runtime.getRuntime().availableProcessors(), 1);

    private final MutableFilter<Row> filter;
    private final MutableSelection<Row> selection;

    /**
     * Intersection of all dimensions as of the last updateActiveIndices call, kept so the next
     * update can compute which rows changed. Null means every row is active, which is also the
     * state at construction and after dataFrameChanged.
     */
    private int[] activeIndices = null;

    /**
     * Cache of categorical dimensions keyed by column, so repeated requests for one column share a
     * single dimension; the ordinal map below works the same way.
     */
    private final Map<Column, CategoricalDimension<Row, Column, Value>> categoricalDimensions = new THashMap<>();

    private final Map<Column, OrdinalDimension<Row, Column, Value>> ordinalDimensions = new THashMap<>();

    private final ItemsDimension<Row, Column, Value> itemsDimension;

    /**
     * Every registered dimension in registration order, with the items dimension always first;
     * this is the list intersected for active rows and walked on reduce, reset and data changes.
     */
    private final List<Dimension<Row>> dimensions = new ArrayList<>();

    /**
     * The one callback instance handed to every dimension, so a filter change in any of them
     * reaches reduceOtherDimensions.
     */
    private final AbstractDimension.FilteringCallback<Row> filteringCallback = new DimensionFilteringCallback<>();

    public SubsetDataFrame(final DataFrame<Row, Column, Value> dataFrame, MutableFilter<Row> filter) {
        this(dataFrame, filter, null);
    }

    public SubsetDataFrame(final DataFrame<Row, Column, Value> dataFrame, MutableFilter<Row> filter, final MutableSelection<Row> selection) {
        // The initial recipe reuses the source's row and column indexes unchanged, so before any
        // update the view shows all rows.
        super(dataFrame, new ReMappedRecipe<Row, Column>() {
            @Override
            public UniqueIndex<Row> buildRowIndex() {
                return dataFrame.getRowIndex();
            }

            @Override
            public UniqueIndex<Column> buildColumnIndex() {
                return dataFrame.getColumnIndex();
            }
        });

        // The items dimension is registered before any other, so it takes part in every
        // intersection; unlike most dimensions it is given no selection.
        itemsDimension = new DefaultItemsDimension<>(this, filteringCallback);
        dimensions.add(itemsDimension);
        this.filter = filter;
        this.selection = selection;
    }

    public SubsetDataFrame(DataFrame<Row, Column, Value> dataFrame) {
        this(dataFrame, null);
    }

    public DataFrame<Row, Column, Value> getUnfilteredDataFrame() {
        return dataFrame;
    }

    public Filter<Row> getFilter() {
        return filter;
    }

    /**
     * Not cached: each call creates and registers another dimension, which stays in the list until
     * removeDimension is called with it. Reducing it right away gives it the rows left by the
     * other dimensions.
     */
    public <Bin> BinningDimension<Row, Bin> getBinningDimension(Column column, BinningDimension.BinningStrategy<Row, Bin> binningStrategy) {
        BinningDimension<Row, Bin> dimension = new DefaultBinningDimension<>(this, column, filteringCallback, selection, binningStrategy);
        dimensions.add(dimension);

        reduceDimension(dimension);

        return dimension;
    }

    public CategoricalDimension<Row, Column, Value> getCategoricalDimension(Column column) {
        // A repeat request for the same column returns the cached dimension without reducing it
        // again.
        if (categoricalDimensions.containsKey(column)) {
            return categoricalDimensions.get(column);
        }

        CategoricalDimension<Row, Column, Value> categoricalDimension = new DefaultCategoricalDimension<>(this, column, filteringCallback, selection);
        dimensions.add(categoricalDimension);
        categoricalDimensions.put(column, categoricalDimension);

        reduceDimension(categoricalDimension);

        return categoricalDimension;
    }

    /**
     * Each call creates and registers a new dimension. It is reduced against all other dimensions,
     * so its first counts reflect the current subset.
     */
    public <Bin> DistributionDimension<Row, Value, Bin> getDistributionDimension(Column column, DistributionDimension.DistributionStrategy<Value, Bin> binningStrategy) {
        DistributionDimension<Row, Value, Bin> distributionDimension = new DefaultDistributionDimension<>(this, column, filteringCallback, selection, binningStrategy);
        dimensions.add(distributionDimension);

        reduceDimension(distributionDimension);

        return distributionDimension;
    }

    public OrdinalDimension<Row, Column, Value> getOrdinalDimension(Column column) {
        if (ordinalDimensions.containsKey(column)) {
            return ordinalDimensions.get(column);
        }

        // Unlike the categorical, binning and distribution dimensions, the ordinal dimension is
        // built without the selection.
        OrdinalDimension<Row, Column, Value> ordinalDimension = new DefaultOrdinalDimension<>(this, column, filteringCallback);
        dimensions.add(ordinalDimension);
        ordinalDimensions.put(column, ordinalDimension);

        reduceDimension(ordinalDimension);

        return ordinalDimension;
    }

    public ItemsDimension<Row, Column, Value> getItemsDimension() {
        return itemsDimension;
    }

    /**
     * Removal from the list happens after the checks. A cached categorical or ordinal dimension
     * cannot be removed, and stays in the list when the exception is thrown.
     */
    public void removeDimension(Dimension<Row> dimension) {
        if (categoricalDimensions.containsValue(dimension)) {
            throw new UnsupportedOperationException();
        }

        if (ordinalDimensions.containsValue(dimension)) {
            throw new UnsupportedOperationException();
        }

        dimensions.remove(dimension);
    }


    /**
     * Intersects all dimensions, derives the row changes from the previous intersection, and
     * rebuilds the row index into one recipe.
     */
    public void updateFilters() {
        int[] previousIndices = activeIndices;

        // This call also overwrites activeIndices, so previousIndices must be read before it.
        int indices[] = updateActiveIndices();

        // Both diffs use the old array before it is dropped; with a null previous array every row
        // counts as formerly active.
        int[] filtered = computeFiltered(previousIndices, indices);
        int[] unfiltered = computeUnfiltered(previousIndices, indices);

        // The filter receives the changes as row sets over the unfiltered frame, with this view as
        // the third argument; with no filter the diffs go unused.
        if (filter != null) {
            filter.setFiltered(new AbstractDimension.IndicesIterable<Row>(getUnfilteredDataFrame(), filtered), new AbstractDimension.IndicesIterable<Row>(getUnfilteredDataFrame(), unfiltered), this);
        }

        final UniqueIndex<Row> rowIndex;
        // A null intersection means nothing is restricted, so the source's index is reused rather
        // than rebuilt.
        if (indices != null) {
            rowIndex = new DefaultUniqueIndex<>(new AbstractDimension.IndicesIterable<Row>(dataFrame, indices), true);
        } else {
            rowIndex = dataFrame.getRowIndex();
        }

        // Atomically recompute row index (otherwise we have to do it every time!)

        setRecipe(new ReMappedRecipe<Row, Column>() {
            @Override
            public UniqueIndex<Row> buildRowIndex() {
                return rowIndex;
            }

            @Override
            public UniqueIndex<Column> buildColumnIndex() {
                return dataFrame.getColumnIndex();
            }
        });
    }

    /**
     * Unlike updateFilters, this neither updates activeIndices nor notifies the filter; the
     * intersection is deferred until the recipe builds its row index.
     */
    public void updateFiltersUsingArrays() {
        // The row index is computed when the recipe is built
        setRecipe(new ReMappedRecipe<Row, Column>() {
            @Override
            public UniqueIndex<Row> buildRowIndex() {
                // The condition only checks whether any categorical or ordinal dimension has been
                // cached, but the intersection below still covers every registered dimension, the
                // items dimension included.
                if ((categoricalDimensions != null && categoricalDimensions.size() > 0) || (ordinalDimensions != null && ordinalDimensions.size() > 0)) {
                    int[] indices = activeIndicesExcluding(null);
                    if (indices != null) {
                        // Row is erased at run time, so an Object array can serve as the key array
                        // for the new index.
                        final Row[] keys = (Row[]) new Object[indices.length];
                        for (int i = 0; i < indices.length; i++) {
                            keys[i] = dataFrame.getRowKey(indices[i]);
                        }

                        return new DefaultUniqueIndex<>(keys);
                    } else {
                        // No dimension restricts the rows.
                        return dataFrame.getRowIndex();
                    }
                } else {
                    return dataFrame.getRowIndex();
                }
            }

            @Override
            public UniqueIndex<Column> buildColumnIndex() {
                return dataFrame.getColumnIndex();
            }
        });
    }

    /**
     * Public and callable alone, but doing so replaces the intersection that the next
     * updateFilters diffs against, so those changes never reach the filter.
     */
    public int[] updateActiveIndices() {
        final int[] indices = activeIndicesExcluding(null);
        activeIndices = indices;

        return indices;
    }

    /**
     * Returns the active indices for all dimensions but exclude the given dimension.
     *
     * @param excludedDimension Dimension which should be ignored.
     * @return the intersection of the active indices, or null if no dimension restricts the rows
     */
    private int[] activeIndicesExcluding(Dimension excludedDimension) {
        // Starts as null, meaning unrestricted, and only becomes an array once some dimension
        // returns a restriction; dimensions that return null are skipped. Example: if dimensions
        // return null, [1,4,7] and [4,7,9], the result is the sorted intersection of the last two,
        // [4,7].
        int indices[] = null;

        for (Dimension<Row> dimension : dimensions) {
            // Compared by reference; passing null excludes nothing, because every registered
            // dimension is a non-null object.
            if (dimension != excludedDimension) {
                // Active indices for this dimension
                final int[] activeIndicesThisDimension = dimension.getActiveIndices();

                if (activeIndicesThisDimension != null) {
                    if (indices == null) {
                        // The first restricting dimension's array is used as it is, not copied, so
                        // the result may be the very array that dimension returned.
                        indices = activeIndicesThisDimension;
                    } else {
                        // Merging active indices using set operation "intersect()", otherwise the count gets number of items for all dimensions except for this dimension.
                        indices = SortedArraySetOperations.intersectSortedArrays(indices, activeIndicesThisDimension);
                    }
                }
            }
        }

        return indices;
    }

    /**
     * Computes the active rows by intersecting the categorical dimensions using TIntHashSet.
     */
    @Deprecated
    public void updateFiltersUsingTHashSet() {
        // Only categorical dimensions are intersected here; ordinal, binning, distribution and
        // items dimensions are not consulted, and toArray on the hash set yields the rows in no
        // defined order.
        setRecipe(new ReMappedRecipe<Row, Column>() {
            @Override
            public UniqueIndex<Row> buildRowIndex() {
                if (categoricalDimensions != null && categoricalDimensions.size() > 0) {
                    // Complicated case: calculate all active indices

                    TIntSet indexExcludingAll = null;

                    for (final CategoricalDimension<Row, Column, Value> categoricalDimension : categoricalDimensions.values()) {
                        TIntSet activeIndices = categoricalDimension.getActiveIndicesUsingHashSet();
                        if (activeIndices != null) {
                            if (indexExcludingAll == null) {
                                // The first set is copied so that retainAll below cannot change
                                // the dimension's own set.
                                indexExcludingAll = new TIntHashSet(activeIndices);
                            } else {
                                indexExcludingAll.retainAll(activeIndices);
                            }
                        }
                    }

                    // No dimension restricts the rows.
                    if (indexExcludingAll == null) {
                        return dataFrame.getRowIndex();
                    }

                    // Convert TIntHashSet to int[] array
                    int[] indices = indexExcludingAll.toArray();

                    final Row[] keys = (Row[]) new Object[indices.length];
                    for (int i = 0; i < indices.length; i++) {
                        keys[i] = dataFrame.getRowKey(indices[i]);
                    }

                    return new DefaultUniqueIndex<>(keys);
                } else {
                    return dataFrame.getRowIndex();
                }
            }

            @Override
            public UniqueIndex<Column> buildColumnIndex() {
                return dataFrame.getColumnIndex();
            }
        });
    }

    public void defineIndex(Column... columns) {
        for (Column column : columns) {
            // This will instantiate the categorical dimension in the calling thread
            getCategoricalDimension(column);
        }
    }

    public void materializeIndex(Column... columns) {
        List<Callable<Object>> tasks = new ArrayList<>();
        for (Column column : columns) {
            tasks.add(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // getCategoricalDimension creates and registers the dimension here if
                    // defineIndex was not called for this column first.
                    getCategoricalDimension(column).materializeIndex();
                    return column;
                }
            });
        }

        // Although each column is wrapped in a Callable, the tasks run one after another in the
        // calling thread; an exception from one column is printed and the remaining columns still
        // run.
        for (Callable<Object> task : tasks) try {
            task.call();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void dataFrameChanged() {
        // Every dimension is marked dirty before the view is rebuilt. Clearing activeIndices makes
        // updateFilters treat all rows as previously active, so the filter receives filtered rows
        // relative to the whole frame and no unfiltered rows.
        for (Dimension<Row> dimension : dimensions) {
            dimension.markDirty();
        }
        activeIndices = null;
        updateFilters();
    }

    /**
     * Reacts on filtering changes.
     */
    private class DimensionFilteringCallback<Bin> implements AbstractDimension.FilteringCallback<Row> {
        @Override
        public void filteringChanged(final AbstractDimension.FilteringEvent<Row> filteringEvent) {
            // The dimension that changed is left as it is; only the others are recomputed against
            // it.
            final Dimension<Row> changedDimension = filteringEvent.getDimension();
            reduceOtherDimensions(changedDimension);
        }
    }

    private void reduceOtherDimensions(Dimension<Row> currentDimension) {
        // Other dimensions are updated first ...
        for (Dimension<Row> dimension : dimensions) {
            // Dimensions that report themselves as not reducable are skipped entirely.
            if (dimension.isReducable() && dimension != currentDimension) {
                reduceDimension(dimension);
            }
        }

        // ... and then the filters are recomputed
        updateFilters();
    }

    public void reduceDimension(final Dimension<Row> dimension) {
        // The dimension is given the rows left by all the other dimensions, so its own filter
        // never narrows the rows it is reduced with.
        final int[] activeIndicesExcluding = activeIndicesExcluding(dimension);
        dimension.reduce(activeIndicesExcluding);
    }

    // ------------------------
    // Actual filtering engine.
    // ------------------------

    public int[] computeFiltered(int[] oldIndices, int[] newIndices) {
        // These are the rows that dropped out. With no previous restriction they are every row
        // outside the new array, counted from the unfiltered row total; with both arrays present
        // they are the old rows missing from the new; they are null when the new state is
        // unrestricted, since nothing is filtered then.
        final int[] filtered;
        if (oldIndices == null) {
            if (newIndices == null) {
                filtered = null;
            } else {
                filtered = SortedArraySetOperations.diffSortedTIntArrays(getUnfilteredDataFrame().getRowCount(), newIndices);
            }
        } else {
            if (newIndices == null) {
                filtered = null;
            } else {
                filtered = SortedArraySetOperations.diffSortedTIntList(oldIndices, newIndices);
            }
        }

        return filtered;
    }

    /**
     * The mirror of computeFiltered, returning rows that came back. The result is null whenever
     * there was no previous restriction, since no row can return. It is every row outside the old
     * array when the new state is unrestricted, and otherwise the new rows missing from the old.
     */
    public int[] computeUnfiltered(int[] oldIndices, int[] newIndices) {
        final int[] unfiltered;
        if (oldIndices == null) {
            if (newIndices == null) {
                unfiltered = null;
            } else {
                unfiltered = null;
            }
        } else {
            if (newIndices == null) {
                unfiltered = SortedArraySetOperations.diffSortedTIntArrays(getUnfilteredDataFrame().getRowCount(), oldIndices);
            } else {
                unfiltered = SortedArraySetOperations.diffSortedTIntList(newIndices, oldIndices);
            }
        }

        return unfiltered;
    }

    public void reset() {
        // Calls filterAll on every dimension, the items dimension included; this method itself
        // does not call updateFilters.
        for (final Dimension<Row> dimension : dimensions) {
            dimension.filterAll();
        }
    }
}
