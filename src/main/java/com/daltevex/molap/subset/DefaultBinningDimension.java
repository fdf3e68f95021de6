/*
 * Indexes one column of a subset data frame into bins, each holding the ascending positions of its
 * rows in the unfiltered frame, and derives per-bin statistics from that index. Two kinds of
 * filtering meet here. First, reduce() receives the rows left active by other dimensions and
 * updates per-bin filter counts, any cached groups and the active-bin statistics, then notifies
 * dimension listeners. Second, this dimension's own exact-bin filter is turned into active row
 * positions by updateActiveIndices() and reported through the filtering callback. Selection counts
 * per bin follow the row selection through a listener. The index is built lazily on first use and
 * dropped by markDirty(), and changing the binning strategy clears the exact filter before the
 * index is discarded.
 */
package com.daltevex.molap.subset;

import com.daltevex.filter.Filter;
import com.daltevex.selection.MutableSelection;
import com.daltevex.selection.SelectionEvent;
import com.daltevex.selection.SelectionListener;
import com.daltevex.selection.implementation.NullSelection;
import com.daltevex.utils.Iterables;
import com.daltevex.utils.UniversalComparator;

import gnu.trove.list.TIntList;
import gnu.trove.list.array.TIntArrayList;
import gnu.trove.map.TObjectIntMap;
import gnu.trove.map.hash.THashMap;
import gnu.trove.map.hash.TObjectIntHashMap;
import gnu.trove.set.TIntSet;
import gnu.trove.set.hash.TIntHashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

/**
 * Default implementation for a binning dimension based on SortedArraySetOperations.
 */
public class DefaultBinningDimension<Row, Column, Value, Bin> extends AbstractDimension<Row> implements CategoricalDimension<Row, Column, Bin> {
    protected SubsetDataFrame<Row, Column, Value> dataFrame;
    private final Column column;

    /**
     * Bin indices.
     */
    private Map<Bin, int[]> binIndices;
    /**
     * Largest and total bin sizes, set by materializeIndex() together with binIndices; markDirty()
     * resets them to zero.
     */
    private int maxDensity;
    private int sumDensity;

    /**
     * Count of filtered density for each bin.
     */
    private TObjectIntMap<Bin> filterCounts;
    /**
     * Number of selected rows per bin, rebuilt in materializeIndex() and then adjusted one row at
     * a time by the selection listener; like filterCounts, it reads 0 for a bin with no entry.
     */
    private TObjectIntMap<Bin> selectionCounts;

    // TODO Make maxActiveDensity immutable
    private double maxActiveDensity = -1;
    /**
     * A value of -1 marks the active statistics as not yet computed, so the getters fall back to
     * the totals.
     */
    private double sumActiveDensity = -1;

    // TODO Add methods for filtered or selected bins
    private List<Bin> bins;
    /**
     * Bins that still have at least one row not filtered by other dimensions; while null,
     * getActiveBins() returns every bin.
     */
    private List<Bin> activeBins;

    private boolean activeIndicesDirty = false;
    /**
     * Active positions last passed to reduce(), kept as the baseline for the next diff; null
     * before the first reduce().
     */
    private int[] previousIndices;
    /**
     * Positions allowed by this dimension's own exact filter, as last computed by
     * updateActiveIndices(); null when that filter is inactive and not inverted.
     */
    private int[] activeIndices;

    // Computed lazily
    private Map<Reducer, Group> groups;

    /**
     * The constructor sets this to null, so scheduleUpdate() runs each update on the calling
     * thread.
     */
    private final ExecutorService executor;
    private Callable<Void> worker;
    /**
     * The exact filter over bins; its listener, added in the constructor, reschedules the
     * filtering update on each change.
     */
    private MutableSelection<Bin> filterExactSelection = new NullSelection<Bin>();
    private boolean inverseFilter = false;
    private BinningDimension.BinningStrategy<Row, Bin> binningStrategy;
    private final FilteringCallback<Row> filteringCallback;
    private final MutableSelection<Row> selection;
    /**
     * True only while setBinningStrategy() clears the filter, which makes scheduleUpdate() update
     * at once instead of through a worker.
     */
    private boolean updatingStrategy = false;

    /**
     * Instance field initializers, including selectionListener declared further down, run before
     * this body, so the listener registered here is already set. The strategy may be null, in
     * which case rowToBin() returns null and indexing produces no bins.
     */
    public DefaultBinningDimension(final SubsetDataFrame<Row, Column, Value> dataFrame, final Column column,
                                   final FilteringCallback<Row> filteringCallback,
                                   final MutableSelection<Row> selection,
                                   BinningStrategy<Row, Bin> binningStrategy) {
        this.dataFrame = dataFrame;
        this.column = column;
        this.filteringCallback = filteringCallback;
        this.selection = selection;
        this.binningStrategy = binningStrategy;
        this.executor = null;
        // The third argument is the value returned for absent keys, so get() on these maps gives 0
        // for a bin with no entry.
        this.filterCounts = new TObjectIntHashMap<Bin>(10, 0.5f, 0);
        this.selectionCounts = new TObjectIntHashMap<Bin>(10, 0.5f, 0);

        if (selection != null) {
            selection.addSelectionListener(selectionListener);
        }

        // TODO Remove listeners again
        filterExactSelection.addSelectionListener(new SelectionListener<Bin>() {
            public void selectionChanged(SelectionEvent<Bin> e) {
                scheduleUpdate();
            }
        });
    }

    public String getName() {
        return column.toString();
    }

    protected Bin rowToBin(Row row) {
        if (binningStrategy != null) {
            return binningStrategy.rowToBin(row);
        } else {
            return null;
        }
    }

    public boolean isReducable() {
        return true;
    }

    /**
     * Indices are the positions in the unfiltered frame that other dimensions still leave active,
     * and only the change since the previous call is applied. With a null strategy nothing is
     * updated and no event is sent.
     */
    public void reduce(int[] indices) {
        if (binningStrategy != null) {
            // Update filtering.

            final int[] oldActiveIndices = previousIndices;
            final int[] activeIndices = indices;
            previousIndices = indices;

            // Compute newly filtered
            final int[] filtered = dataFrame.computeFiltered(oldActiveIndices, activeIndices);

            // Compute newly unfiltered
            final int[] unfiltered = dataFrame.computeUnfiltered(oldActiveIndices, activeIndices);

            // Update counts for newly filtered
            for (Row row : new IndicesIterable<Row>(dataFrame.getUnfilteredDataFrame(), filtered)) {
                // Each newly filtered row adds one to its bin's filter count and leaves every
                // cached group; for example, a bin of density 3 with one row filtered shows an
                // active density of 2.
                if (binningStrategy.isBinnable(row)) {
                    final Bin bin = rowToBin(row);
                    filterCounts.adjustOrPutValue(bin, 1, 1);
                    if (groups != null) {
                        for (Group group : groups.values()) {
                            group.remove(bin, row);
                        }
                    }
                    assert filterCounts.get(bin) >= 0;
                    assert filterCounts.get(bin) <= getDensity(bin) : "filterCount(" + bin + ") > getDensity(" + bin + ") for " + getName();
                }
            }

            // Update counts for newly unfiltered
            for (Row row : new IndicesIterable<Row>(dataFrame.getUnfilteredDataFrame(), unfiltered)) {
                if (binningStrategy.isBinnable(row)) {
                    final Bin bin = rowToBin(row);
                    // The entry is removed rather than left at zero, so filterCounts.size() is
                    // non-zero only while some bin has filtered rows, which updateActiveBinStats()
                    // relies on.
                    if (filterCounts.get(bin) > 1) {
                        filterCounts.adjustValue(bin, -1);
                    } else {
                        filterCounts.remove(bin);
                    }
                    if (groups != null) {
                        for (Group group : groups.values()) {
                            group.add(bin, row);
                        }
                    }
                    assert filterCounts.get(bin) >= 0;
                    assert filterCounts.get(bin) <= getDensity(bin) : "filterCount(" + bin + ") > getDensity(" + bin + ") for " + getName();
                }
            }

            // Active bins and densities are recomputed before listeners run, so they see the new
            // statistics.
            updateActiveBinStats();

            // Notify
            notifyDimensionChanged(new DimensionEvent<Row>(DefaultBinningDimension.this,
                    new IndicesIterable<Row>(dataFrame.getUnfilteredDataFrame(), filtered),
                    new IndicesIterable<Row>(dataFrame.getUnfilteredDataFrame(), unfiltered)));
        }
    }

    /**
     * Updates the active bins and the maximum and sum of the active densities.
     */
    private void updateActiveBinStats() {
        double maxA = 0.0;
        double sumA = 0.0;
        final List<Bin> activeList;
        // Without filter counts every row is active, so the totals and the full bin list are
        // reused. Otherwise, take bin A with density 3 and filter count 1, and bin B with density
        // 2 and filter count 2: they give active densities 2 and 0, a maximum and sum of 2, and
        // active bins [A].
        if (filterCounts.size() > 0) {
            activeList = new ArrayList<Bin>();
            for (Bin bin : getBins()) {
                final double activeDensity = getActiveDensity(bin);
                maxA = Math.max(activeDensity, maxA);
                sumA += activeDensity;
                if (activeDensity > 0.0) {
                    activeList.add(bin);
                }
            }
        } else {
            maxA = getMaxDensity();
            sumA = getSumDensity();
            activeList = getBins();
        }

        activeBins = activeList;
        maxActiveDensity = maxA;
        sumActiveDensity = sumA;
    }

    public List<Bin> getActiveBins() {
        return activeBins != null ? activeBins : getBins();
    }

    /**
     * A null list means the index is not built yet (first call, or after markDirty()), so it is
     * built from the unfiltered frame.
     */
    public List<Bin> getBins() {
        final List<Bin> result = bins;
        if (result != null) {
            return result;
        }
        materializeIndex();

        assert bins != null : "Column \"" + column + "\" is not indexed";
        return bins;
    }

    /**
     * Same lazy build as getBins(); both fields are set by the same materializeIndex() call.
     */
    private Map<Bin, int[]> getBinIndices() {
        final Map<Bin, int[]> result = binIndices;
        if (result != null) {
            return result;
        }
        materializeIndex();

        return binIndices;
    }

    /**
     * An unknown bin yields an empty iterable. The filter, or without one the subset's rows, is
     * checked as rows are iterated, so the result reflects the filter state at iteration time.
     */
    public Iterable<Row> getRows(Bin bin) {
        final IndicesIterable<Row> rows = new IndicesIterable<Row>(dataFrame.getUnfilteredDataFrame(), getBinIndices().get(bin));
        return Iterables.conditional(rows, new Iterables.Condition<Row>() {
            public boolean apply(Row row) {
                return getFilter() == null ? dataFrame.getRowIndex().contains(row) : !getFilter().isFiltered(row);
            }
        });
    }

    public MutableSelection<Row> getSelection() {
        return selection;
    }

    public Filter<Row> getFilter() {
        return dataFrame.getFilter();
    }

    public MutableSelection<Bin> getFilterExact() {
        return filterExactSelection;
    }

    public void filterExact(Bin... filterBins) {
        getFilterExact().setSelectedElements(filterBins);
    }

    public void filterExact(Iterable<Bin> filterBins) {
        getFilterExact().setSelectedElements(filterBins);
    }


    public void setInverseFilter(boolean inverseFilter) {
        if (this.inverseFilter != inverseFilter) {
            this.inverseFilter = inverseFilter;
            scheduleUpdate();
        }
    }

    /**
     * Clears the exact filter so that every bin passes again; the selection's listener reschedules
     * the update.
     */
    public void filterAll() {
        getFilterExact().clearSelection();
    }

    /**
     * Synchronized so that reading and replacing worker happen together. With no executor, the new
     * worker runs immediately on this thread; an exception is printed and dropped, and the finally
     * block clears worker even then. With an executor, a worker is submitted only when none was
     * pending. A running worker skips its update if a newer one has replaced it, then resubmits
     * that newer one, so a burst of changes collapses into fewer updates.
     */
    private synchronized void scheduleUpdate() {
        // During a strategy change the update must happen before the index is discarded, so it
        // runs directly.
        if (updatingStrategy) {
            updateFiltering();
            return;
        }
        final boolean wasIdle = worker == null;

        worker = new Callable<Void>() {
            public Void doWork() throws Exception {
                final boolean isNewest = worker == this;

                if (executor == null || isNewest) {
                    updateFiltering();
                }

                if (executor != null) {
                    if (worker == this) {
                        worker = null;
                    } else if (worker != null) {
                        // Reschedule
                        executor.submit(worker);
                    }
                }

                return null;
            }

            public Void call() throws Exception {
                return doWork();
            }
        };

        if (executor != null) {
            if (wasIdle) {
                executor.submit(worker);
            }
        } else {
            try {
                worker.call();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            } finally {
                worker = null;
            }
        }
    }

    public Callable<Void> getWorker() {
        return worker;
    }

    /**
     * The old active indices must be captured before updateActiveIndices() overwrites the field.
     * The callback fires unless neither the old nor the new indices restrict the rows; the diffs it
     * gets may then be empty.
     */
    private void updateFiltering() {
        // Update filtering.
        final int[] oldActiveIndices = activeIndices;
        final int[] activeIndices = updateActiveIndices();

        final int[] filtered = dataFrame.computeFiltered(oldActiveIndices, activeIndices);
        final int[] unfiltered = dataFrame.computeUnfiltered(oldActiveIndices, activeIndices);

        if ((filtered != null) || (unfiltered != null)) {
            filteringCallback.filteringChanged(new FilteringEvent<Row>(this,
                    new IndicesIterable<Row>(dataFrame.getUnfilteredDataFrame(), filtered),
                    new IndicesIterable<Row>(dataFrame.getUnfilteredDataFrame(), unfiltered)));
        }
    }

    public Bin getBin(Row row) {
        return rowToBin(row);
    }

    /**
     * Density is the length of the bin's index array, so a bin holding rows [0, 2] has density 2;
     * the bin must exist in the index.
     */
    public double getDensity(Bin bin) {
        assert (getBinIndices().containsKey(bin)) : bin + " not found for "
                + getName();
        return getBinIndices().get(bin).length;
    }

    /**
     * Total size minus the rows filtered by other dimensions; this dimension's own exact filter
     * does not enter here.
     */
    public double getActiveDensity(Bin bin) {
        final double density = getDensity(bin) - getFilterDensity(bin);
        assert density >= 0;
        assert density <= getDensity(bin);
        return density;
    }

    public double getFilterDensity(Bin bin) {
        return filterCounts.get(bin);
    }

    public double getSelectionDensity(Bin bin) {
        return selectionCounts.get(bin);
    }

    public double getMaxDensity() {
        getBinIndices(); // if not initialized, initializes maxDensity
        return maxDensity;
    }

    /**
     * A negative cached value means the active statistics were never computed, so the overall
     * maximum is returned instead.
     */
    public double getMaxActiveDensity() {
        getBinIndices();
        return maxActiveDensity >= 0 ? maxActiveDensity : getMaxDensity();
    }

    public double getSumDensity() {
        getBinIndices();
        return sumDensity;
    }

    public double getSumActiveDensity() {
        getBinIndices();
        return sumActiveDensity >= 0 ? sumActiveDensity : getSumDensity();
    }

    /**
     * Groups are cached per reducer and kept current by reduce() afterwards, so a second call with
     * the same reducer returns the same group.
     */
    public Group getGroup(Reducer<Row, Bin> reducer) {
        if (groups == null) {
            groups = new HashMap<Reducer, Group>();
        } else if (groups.containsKey(reducer)) {
            return groups.get(reducer);
        }

        final DefaultGroup<Row, Bin> group = new DefaultGroup<Row, Bin>(getBins().size(), reducer, dataFrame.getUnfilteredDataFrame(), binningStrategy);
        groups.put(reducer, group);
        // Rows that other dimensions filter out now leave the group, as reduce() would remove them.
        for (Row row : new IndicesIterable<Row>(dataFrame.getUnfilteredDataFrame(), dataFrame.computeFiltered(null, previousIndices))) {
            if (binningStrategy.isBinnable(row)) {
                group.remove(binningStrategy.rowToBin(row), row);
            }
        }

        // TODO Call markDirty() when dataframe has changed
        return group;
    }

    /**
     * Drops the index and statistics so that getBins() and the other getters rebuild them on next
     * use; filter counts and cached groups are not touched here.
     */
    public void markDirty() {
        binIndices = null;
        bins = null;
        activeBins = null;
        maxActiveDensity = 0;
        maxDensity = 0;
        sumActiveDensity = 0;
        sumDensity = 0;

        activeIndicesDirty = true;
    }

    /**
     * Rows are visited in increasing position, so each bin's array is sorted ascending, which the
     * sorted-array union and intersection in updateActiveIndices() need. For column values x, y, x
     * the index maps x to [0, 2] and y to [1], with maximum density 2 and sum 3. Selection counts
     * are rebuilt from scratch in the same pass, and rows the strategy rejects belong to no bin.
     */
    public void materializeIndex() {
        final Map<Bin, TIntList> builders = new THashMap<Bin, TIntList>();

        if (binningStrategy != null) {
            selectionCounts.clear();
            final int rowCount = dataFrame.getUnfilteredDataFrame().getRowCount();
            for (int i = 0; i < rowCount; i++) {
                final Row rowKey = dataFrame.getUnfilteredDataFrame().getRowKey(i);

                if (binningStrategy.isBinnable(rowKey)) {
                    final Bin bin = rowToBin(rowKey);

                    final TIntList builder;
                    if (builders.containsKey(bin)) {
                        builder = builders.get(bin);
                    } else {
                        builder = new TIntArrayList();
                        builders.put(bin, builder);
                    }
                    builder.add(i);

                    if (selection != null && selection.isSelected(rowKey)) {
                        selectionCounts.adjustOrPutValue(bin, 1, 1);
                    }
                }
            }
        }

        final Map<Bin, int[]> binIndices = new THashMap<Bin, int[]>();
        int maxDensity = 0;
        int sumDensity = 0;
        if (binningStrategy != null) {
            for (Map.Entry<Bin, TIntList> entry : builders.entrySet()) {
                final Bin bin = entry.getKey();
                final int[] indices = entry.getValue().toArray();
                binIndices.put(bin, indices);
                maxDensity = Math.max(indices.length, maxDensity);
                sumDensity += indices.length;
            }
        }

        this.maxDensity = maxDensity;
        this.sumDensity = sumDensity;

        final List<Bin> binList = new ArrayList<Bin>(builders.keySet());
        // Bins are ordered by UniversalComparator, so getBins() does not follow the hash map's
        // iteration order.
        Collections.sort(binList, new UniversalComparator());
        this.binIndices = binIndices;
        this.bins = binList;

        updateActiveIndices();
        updateActiveBinStats();
    }

    public int[] getActiveIndices() {
        if (activeIndicesDirty) {
            activeIndicesDirty = false;
            updateActiveIndices();
        }
        return activeIndices;
    }

    /**
     * Not inverted: the union of the indices of the filtered bins, or null when no filter is
     * active. Inverted: each bin's complement within [0, rowCount), intersected; a=[0,2,4] with 5 rows
     * gives [1,3]. With the inverted filter and no active filter, the result is an empty array
     * rather than null.
     */
    public int[] updateActiveIndices() {
        if (!inverseFilter) {
            if (getFilterExact().isActive()) {
                final Map<Bin, int[]> binToIndices = getBinIndices();
                assert binToIndices != null : "Dimension \"" + this + "\" is not indexed";

                // The first bin's array is used as is and later bins are merged into it; for
                // example, [0, 2] and [1, 2] give [0, 1, 2].
                int[] indices = null;
                for (Bin bin : getFilterExact()) {
                    final int[] binIndices = binToIndices.get(bin);
                    if (binIndices != null) { // skip bins without indices
                        if (indices == null) {
                            indices = binIndices;
                        } else {
                            indices = SortedArraySetOperations.unionSortedArrays(indices, binIndices);
                        }
                    }
                }
                activeIndices = indices;
            } else {
                activeIndices = null;
            }
        } else {
            if (getFilterExact().isActive()) {
                final Map<Bin, int[]> binToIndices = getBinIndices();
                assert binToIndices != null : "Dimension \"" + this + "\" is not indexed";

                int[] indices = null;
                for (Bin bin : getFilterExact()) {
                    final int[] binIndices = binToIndices.get(bin);
                    if (binIndices != null) { // skip bins without indices
                        final int[] invertedIndices = SortedArraySetOperations.diffSortedTIntArrays(dataFrame.getUnfilteredDataFrame().getRowCount(), binIndices);
                        if (indices == null) {
                            indices = invertedIndices;
                        } else {
                            indices = SortedArraySetOperations.intersectSortedArrays(indices, invertedIndices);
                        }
                    }
                }
                activeIndices = indices;
            } else {
                activeIndices = new int[0];
            }
        }
        return activeIndices;
    }

    /**
     * Computes the same union as the non-inverted branch of updateActiveIndices(), but ignores
     * inverseFilter and stores nothing. When every filtered bin is unknown the result is null,
     * just as when no filter is active.
     */
    public int[] getActiveIndicesUsingArrays() {
        if (getFilterExact().isActive()) {
            final Map<Bin, int[]> binToIndices = getBinIndices();
            assert binToIndices != null : "Dimension \"" + this + "\" is not indexed";

            int[] indices = null;
            for (Bin bin : getFilterExact()) {
                final int[] binIndices = binToIndices.get(bin);
                if (binIndices != null) { // skip bins without indices
                    if (indices == null) {
                        indices = binIndices;
                    } else {
                        indices = SortedArraySetOperations.unionSortedArrays(indices, binIndices);
                    }
                }
            }
            return indices;
        } else {
            return null;
        }
    }

    /**
     * Collects the same bins as the array version into an unordered set; unknown bins add nothing,
     * so the set can be empty where the array version returns null.
     */
    public TIntSet getActiveIndicesUsingHashSet() {
        if (getFilterExact().isActive()) {
            final Map<Bin, int[]> binToIndices = getBinIndices();
            assert binToIndices != null : "Dimension \"" + this + "\" is not indexed";

            TIntSet indices = new TIntHashSet();
            for (Bin bin : getFilterExact()) {
                final int[] binIndices = binToIndices.get(bin);
                if (binIndices != null) { // skip bins without indices
                    indices.addAll(binIndices);
                }
            }
            return indices;
        } else {
            return null;
        }
    }

    /**
     * Keeps the selection counts per bin up to date and notifies the listeners.
     */
    private final SelectionListener<Row> selectionListener = new SelectionListener<Row>() {
        public void selectionChanged(SelectionEvent<Row> e) {
            if (binningStrategy != null) {
                for (Row row : e.getAffected()) {
                    if (binningStrategy.isBinnable(row)) {
                        final Bin bin = rowToBin(row);

                        // The model is read after the change, so a row that is now selected adds
                        // one to its bin and any other affected row subtracts one.
                        if (e.getModel().isSelected(row)) {
                            selectionCounts.adjustOrPutValue(bin, 1, 1);
                        } else {
                            selectionCounts.adjustValue(bin, -1);
                        }
                    }
                }
                notifySelectedCountChanged();
            }
        }
    };

    /**
     * Strategies are compared by identity, so setting the same one again does nothing. The exact
     * filter is cleared first, while the old index still exists, and any update this causes runs
     * at once against that index. markDirty() then drops the index, which is rebuilt with the new
     * strategy on next use. Listeners receive an event that carries no filtered or unfiltered
     * rows.
     */
    public void setBinningStrategy(BinningStrategy<Row, Bin> binningStrategy) {
        if (this.binningStrategy != binningStrategy) {
            this.updatingStrategy = true;
            filterAll();

            this.binningStrategy = binningStrategy;

            markDirty();
            this.updatingStrategy = false;

            notifyDimensionChanged(new DimensionEvent<Row>(this, null, null));
        }
    }

    public BinningStrategy<Row, Bin> getBinningStrategy() {
        return binningStrategy;
    }

    @Override
    public String toString() {
        return "Dimension{" +
                "column=" + column +
                '}';
    }
}
