/*
 * Extends a binning dimension with a replaceable distribution strategy. The strategy maps column
 * values to bins and reports each bin's numeric start and end along with the overall minimum and
 * maximum.
 */
package com.daltevex.molap.subset;

public interface DistributionDimension<Row, Value, Bin> extends BinningDimension<Row, Bin> {

    public static interface DistributionStrategy<Value, Bin> {

        double getBinStartValue(Bin bin);

        double getBinEndValue(Bin bin);

        double getMinValue();

        double getMaxValue();

        /**
         * Tells whether a value can be binned; valueToBin gives the bin for such a value.
         */
        boolean isBinnable(Value value);

        Bin valueToBin(Value value);
        
    }

    void setDistributionStrategy(DistributionStrategy<Value, Bin> distributionStrategy);

    DistributionStrategy<Value, Bin> getDistributionStrategy();

    double getBinStartValue(Bin bin);

    double getBinEndValue(Bin bin);

    double getMinValue();

    double getMaxValue();

}
