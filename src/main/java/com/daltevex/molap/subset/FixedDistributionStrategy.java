/*
 * Splits the numeric range from min to max into a fixed number of equal-width integer bins. Values
 * below min map to -1 and values above max map to -2, while null and non-numeric values are not
 * binnable and map to null.
 */
package com.daltevex.molap.subset;

public class FixedDistributionStrategy<Row, Column, Value> implements DistributionDimension.DistributionStrategy<Value, Integer> {

    private final double min;

    private final double max;
    
    private final int bins;
    
    public FixedDistributionStrategy(int bins, final double min, final double max) {
        this.bins = bins;
        this.min = min;
        this.max = max;
    }

    @Override
    public double getBinStartValue(Integer bin) {
        // With 4 bins, min 0 and max 100, the width is 25, so bin 2 starts at 50 and ends at 75.
        return bin * ((max - min) / bins) + min;
    }

    @Override
    public double getBinEndValue(Integer bin) {
        return (bin + 1) * ((max - min) / bins) + min;
    }

    @Override
    public double getMinValue() {
        return min;
    }

    @Override
    public double getMaxValue() {
        return max;
    }

    @Override
    public boolean isBinnable(Value value) {
        return value != null && value instanceof Number;
    }

    @Override
    public Integer valueToBin(Value value) {
        if (value != null) {
            if (value instanceof Number) {
                final double v = ((Number) value).doubleValue();

                // Negative bin numbers mark values outside the range: -1 below min and -2 above
                // max.
                if (v < min) {
                    return -1;
                } else if (v > max) {
                    return -2;
                } else if (v == max) {
                    // Put the maximum value in the last bucket.
                    return bins - 1;
                } else if (v == min) {
                    return 0;
                }

                // Continuing with 4 bins over 0 to 100, the value 60 gives 60 / 25 = 2.4,
                // truncated to bin 2. The value 100 was already sent to bin 3 above rather than
                // giving 4.
                return (int)(((v - min) / ((max - min) / bins)));
            } else {
                return null;
            }
        } else {
            return null;
        }        
    }
    
}
