package com.daltevex.molap.subset;

import com.daltevex.selection.MutableSelection;

import gnu.trove.set.TIntSet;

import java.util.List;

/**
 * A {@code BinningDimension} is a {@link Dimension} based on some finite number of bins or groups.
 *
 * @param <Row>
 * @param <Bin>
 */
public interface BinningDimension<Row, Bin> extends Dimension<Row> {

    /**
     * Returns the {@link com.daltevex.molap.subset.BinningDimension.BinningStrategy} used by this binning dimension.
     *
     * @return
     */
    BinningStrategy<Row, Bin> getBinningStrategy();

    /**
     * Sets the {@link com.daltevex.molap.subset.BinningDimension.BinningStrategy} used by this binning dimension.
     *
     * @param binningStrategy
     */
    void setBinningStrategy(BinningStrategy<Row, Bin> binningStrategy);

    /**
     * Returns the bin corresponding to a given row.
     *
     * @param row Row.
     * @return Bin corresponding to the row.
     */
    Bin getBin(Row row);

    /**
     * Returns a list of all bins for this dimension.
     *
     * @return
     */
    List<Bin> getBins();

    /**
     * Returns a list of all active bins for this dimension. An active bin has a positive number of
     * non-filtered items.
     *
     * @return
     */
    List<Bin> getActiveBins();

    /**
     * Returns the selection of rows.
     *
     * @return
     */
    MutableSelection<Row> getSelection();

    /**
     * Returns the mutable filter defining the currently filtered bins or an empty filter if no filtering is being performed.
     *
     * @return
     */
    MutableSelection<Bin> getFilterExact();

    /**
     * Sets the bins that are to be filtered. The previous filter selection is overridden.
     *
     * @param filterBins Filtered bins.
     */
    void filterExact(Bin... filterBins);

    /**
     * Sets the bins that are to be filtered. The previous filter selection is overridden.
     *
     * @param filterBins Filtered bins.
     */
    void filterExact(Iterable<Bin> filterBins);

    /**
     * If true, the filter is inverted, that is, the non-filtered bin becomes the filtered bin and vice versa.
     *
     * @param inverseFilter Inverse filter flag.
     */
    void setInverseFilter(boolean inverseFilter);

    /**
     * Returns the total number of items corresponding to the given bin.
     *
     * @param bin Bin.
     * @return Density.
     */
    public double getDensity(Bin bin);

    /**
     * Returns the number of active items corresponding to the given bin. This is the total number of items
     * corresponding to the bin minus items that are filtered out.
     *
     * @param bin Bin.
     * @return Number of active items.
     */
    public double getActiveDensity(Bin bin);

    /**
     * Returns the number of items corresponding to the given bin that are filtered out of this dimension.
     *
     * @param bin Bin.
     * @return Number of filtered items.
     */
    public double getFilterDensity(Bin bin);

    /**
     * Returns the number of selected items corresponding to the given bin.
     *
     * @param bin Bin.
     * @return Number of selected items.
     */
    public double getSelectionDensity(Bin bin);

    /**
     * Returns the maximum density of any bin.
     *
     * @return
     */
    public double getMaxDensity();

    /**
     * Returns the maximum active density of any bin.
     *
     * @return
     */
    public double getMaxActiveDensity();

    /**
     * Returns the sum of densities of all bins.
     *
     * @return
     */
    public double getSumDensity();

    /**
     * Returns the sum of active densities of all bins.
     *
     * @return
     */
    public double getSumActiveDensity();

    /**
     * Returns the sorted indices corresponding to the active bins, or {@code null} if no filter is active.
     *
     * @return Sorted array of indices
     */
    public int[] getActiveIndicesUsingArrays();

    /**
     * Returns a hash set of all indices corresponding to the active bins, or {@code null} if no filter is active.
     *
     * @return Set of indices.
     */
    public TIntSet getActiveIndicesUsingHashSet();

    /**
     * Returns all non-filtered elements corresponding to the given bin. The result is computed lazily.
     *
     * @param bin Bin.
     * @return Iterable over all non-filtered elements corresponding to the bin
     */
    public Iterable<Row> getRows(Bin bin);

    /**
     * Returns a group based on this dimension using the given reducer. Calling this method may be expensive.
     *
     * @param reducer Reducer.
     * @return A group based on this dimension using the given reducer.
     */
    public Group<Row, Bin> getGroup(Reducer<Row, Bin> reducer);

    //
    // Binning
    //

    /**
     * Interface to be implemented by objects that define a binning strategy of a DataFrame into bins.
     *
     * @param <Row> Row type.
     * @param <Bin> Bin type.
     */
    public interface BinningStrategy<Row, Bin> {

        /**
         * Returns whether or not the row corresponds to a bin.
         *
         * @param row Row.
         * @return True if the row corresponds to a bin, false otherwise.
         */
        public boolean isBinnable(Row row);

        /**
         * Converts a row into a bin.
         *
         * @param row Row.
         * @return Bin corresponding to the row.
         */
        public Bin rowToBin(Row row);
    }
}
