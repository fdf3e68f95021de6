/*
 * Aggregates rows into per-bin values held in a Trove map, with the per-bin arithmetic delegated
 * to a Reducer. Both constructors feed every row, or every binnable row, through add before
 * setting initialized. As a result, sumValue holds the full total from construction, and later add
 * and remove calls move only activeSumValue. The overall maximum only grows. The active maximum
 * stays null during construction and whenever a removal may have lowered it. It is recomputed by
 * scanning all bins on the next getActiveMaxValue.
 */
package com.daltevex.molap.subset;

import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.series.Series;

import gnu.trove.map.TObjectDoubleMap;
import gnu.trove.map.hash.TObjectDoubleHashMap;
import gnu.trove.procedure.TDoubleProcedure;

public class DefaultGroup<Row, Bin> implements Group<Row, Bin> {

    private final Reducer<Row, Bin> reducer;
    
    private TObjectDoubleMap<Bin> values;
    
    private Double maxValue;
    
    private Double activeMaxValue;

    /**
     * Set once the constructor has finished; from then on add() only updates
     * the active sum and no longer the total sum.
     */
    private boolean initialized = false;

    private double sumValue;
    
    private double activeSumValue;
    
    public DefaultGroup(int size, final Reducer<Row, Bin> reducer, Series<Row, Bin> series) {
        this.reducer = reducer;

        // Capacity size, load factor 0.5 and no-entry value 0, so getValue on a bin that holds no
        // rows returns 0.
        values = new TObjectDoubleHashMap<Bin>(size, 0.5f, 0);
        
        sumValue = 0;
        
        for (Row index : series.keys()) {
           Bin bin = series.get(index);
           
           add(bin, index);
        }

        activeSumValue = sumValue;

        initialized = true;
    }

    public DefaultGroup(int size, final Reducer<Row, Bin> reducer, DataFrame<Row, ?, ?> dataFrame, final BinningDimension.BinningStrategy<Row, Bin> binningStrategy) {
        this.reducer = reducer;

        values = new TObjectDoubleHashMap<Bin>(size, 0.5f, 0);
        
        sumValue = 0;
        
        for (Row index : dataFrame.rows()) {
            if (binningStrategy.isBinnable(index)) {
                Bin bin = binningStrategy.rowToBin(index);

                add(bin, index);
            }
        }

        activeSumValue = sumValue;

        initialized = true;
    }

    protected Reducer getReducer() {
        return reducer;
    }

    @Override
    public void add(Bin bin, Row index) {
        // The reducer returns the bin's value after adding the row; with DefaultReducer, the third
        // row put in a bin returns 3.
        double newValue = reducer.add(values, bin, index);

        // A dropped (null) active maximum stays dropped: it is recomputed lazily from all bins.
        if (activeMaxValue != null) {
            activeMaxValue = Math.max(activeMaxValue, newValue);
        }

        // maxValue is never lowered by remove, so it keeps the highest bin value ever reached.
        if (maxValue == null) {
            maxValue = newValue;
        } else {
            maxValue = Math.max(maxValue, newValue);
        }

        // The reducer's per-row number feeds the sums; a null number leaves both sums unchanged.
        final Number number = reducer.getNumber(index);
        
        if (number != null) {
            final double num = number.doubleValue();
            
            if (!initialized) {
                sumValue += num;
            }
            
            activeSumValue += num;
        }
    }

    @Override
    public void remove(Bin bin, Row index) {
        // Checked before the removal: if the bin holds at least the cached active maximum,
        // removing a row from it can lower that maximum. For example, with a maximum of 5 held by
        // the bin, update is true and the cache is dropped.
        boolean update = activeMaxValue != null && activeMaxValue.doubleValue() <= values.get(bin);
        reducer.remove(values, bin, index);

        if (update) {
            activeMaxValue = null;
        }

        final Number number = reducer.getNumber(index);
        
        if (number != null) {
            final double num = number.doubleValue();
            
            activeSumValue -= num;
        }
    }
    
    /**
     * Scans every bin value, starting from 0, so an empty map or all-negative values give 0.
     */
    private double computeMaxValue() {
        final MaxValueProcedure procedure = new MaxValueProcedure();
        values.forEachValue(procedure);
        return procedure.getMax();
    }

    @Override
    public double getValue(Bin bin) {
        return values.get(bin);
    }

    @Override
    public double getMaxValue() {
        // maxValue is null only when no row has been added, so this then scans an empty map and
        // yields 0.
        if (maxValue == null) {
            maxValue = computeMaxValue();
        }
        return maxValue.doubleValue();
    }

    @Override
    public double getActiveMaxValue() {
        if (activeMaxValue == null) {
            // Lazily rebuilt after construction or after remove dropped it, then kept current by
            // add.
            activeMaxValue = computeMaxValue();
        }
        return activeMaxValue.doubleValue();
    }

    @Override
    public double getSumValue() {
        return sumValue;
    }
    
    @Override
    public double getActiveSumValue() {
        return activeSumValue;
    }
    
    private static class MaxValueProcedure implements TDoubleProcedure {

        double max = 0;

        public double getMax() {
            return max;
        }

        @Override
        public boolean execute(double value) {
            max = Math.max(max, value);
            return true;
        }
    }    

}
