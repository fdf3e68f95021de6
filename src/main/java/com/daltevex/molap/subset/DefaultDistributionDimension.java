/*
 * Adapts a value-level distribution strategy to the row-level binning of the parent dimension. For
 * each row, the value in the fixed column is read from the unfiltered data frame and passed to the
 * strategy, which decides whether the row is binnable and which bin it goes in. The parent is
 * built with no binning strategy, and the constructor then installs one through
 * setDistributionStrategy. Bin bounds and the overall min and max are taken straight from the
 * current strategy.
 */
package com.daltevex.molap.subset;

import com.daltevex.selection.MutableSelection;

public class DefaultDistributionDimension<Row, Column, Value, Bin> extends DefaultBinningDimension<Row, Column, Value, Bin> implements DistributionDimension<Row, Value, Bin> {

    private DistributionStrategy<Value, Bin> distributionStrategy;

    private Column column;
    
    public DefaultDistributionDimension(final 
    		SubsetDataFrame<Row, Column, Value> dataFrame, Column column, 
    		FilteringCallback<Row> callback, 
    		MutableSelection<Row> selection, 
    		DistributionStrategy<Value, Bin> distributionStrategy) {
        // Passes no binning strategy to the parent, because the wrapper built in
        // setDistributionStrategy reads this.column; the column is stored first and the strategy
        // is installed last.
        super(dataFrame, column, callback, selection, null);
        
        this.column = column;
        
        setDistributionStrategy(distributionStrategy);
    }

    @Override
    public void setDistributionStrategy(DistributionStrategy<Value, Bin> distributionStrategy) {
        // Identity check: passing the same strategy instance again keeps the existing binning
        // wrapper rather than building a new one.
        if (this.distributionStrategy != distributionStrategy) {
            this.distributionStrategy = distributionStrategy;
            
            // The anonymous class captures this final local, so it keeps using the strategy it was
            // built for.
            final DistributionStrategy<Value, Bin> strategy = distributionStrategy;
            
            setBinningStrategy(new BinningStrategy<Row, Bin>() {
                @Override
                public boolean isBinnable(Row index) {
                    // Reads from the unfiltered frame, so whether a row is binnable does not
                    // depend on filters currently applied to the subset.
                    return strategy.isBinnable(dataFrame.getUnfilteredDataFrame().getValueAt(index, column));
                }

                @Override
                public Bin rowToBin(Row index) {
                    return strategy.valueToBin(dataFrame.getUnfilteredDataFrame().getValueAt(index, column));
                }
            });
        }
    }

    @Override
    public DistributionStrategy<Value, Bin> getDistributionStrategy() {
        return distributionStrategy;
    }

    @Override
    public double getBinStartValue(Bin bin) {
        return getDistributionStrategy().getBinStartValue(bin);
    }

    @Override
    public double getBinEndValue(Bin bin) {
        return getDistributionStrategy().getBinEndValue(bin);
    }

    @Override
    public double getMinValue() {
        return getDistributionStrategy().getMinValue();
    }

    @Override
    public double getMaxValue() {
        return getDistributionStrategy().getMaxValue();
    }
    
}
