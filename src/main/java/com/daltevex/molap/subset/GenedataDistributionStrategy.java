/*
 * Builds a histogram from numbers sorted in ascending order and serves it as a distribution
 * strategy that maps numeric values to integer bins. The bin width comes from the
 * Freedman-Diaconis rule or is passed in, and the bin grid is shifted so the central value sits in
 * the middle of a bin. build fills two parallel arrays that hold only the occupied bins: their
 * absolute bin indices and their counts. binCount, countAt, the residual methods and the bin
 * bounds all read those arrays, so build must run before any of them.
 */
package com.daltevex.molap.subset;

import java.util.Arrays;

public class GenedataDistributionStrategy<Row,Column,Value> implements DistributionDimension.DistributionStrategy<Value,Integer> {
       
        /**
         * Counts every bin from minValue to maxValue, empty ones included, so it can exceed the
         * number of entries in binCounts.
         */
        public int getNumberOfBins() {
            return binCount();
        }
        
        /**
         * Gives 0 for an empty bin inside the span and for any bin outside it.
         */
        public int getCountAtBin(int bin) {
            return countAt(bin);
        }
        
         @Override
         public double getBinStartValue(Integer bin) {
            // Since maxValue - minValue equals binWidth times binCount(), this is minValue +
            // bin * binWidth, apart from rounding.
            return minValue + (maxValue-minValue)*bin/binCount();
        }

        @Override
        public double getBinEndValue(Integer bin) {
            // For the last bin this equals maxValue, the end of the last occupied bin.
            return minValue + (maxValue-minValue)*(bin+1)/binCount();
        }

        @Override
        public double getMinValue() {
            return minValue;
        }

        @Override
        public double getMaxValue() {
            return maxValue;
        }

        public int getMaxCount() {
            return maxPopulation;
        }

        @Override
        public boolean isBinnable(Value value) {
            return value!=null && value instanceof Number;
        }

        @Override
        public Integer valueToBin(Value value) {
            // The cast relies on isBinnable having passed; values outside minValue..maxValue come
            // back as the -1 or -2 sentinels from getBin.
            return getBin(((Number)value).doubleValue());
        }
        
        /**
         * Absolute bin index of each occupied bin, in ascending order, so it holds no running
         * totals. Entry 0 is never written and stays 0, because the first value always lands in
         * the first bin.
         */
        private int[] cumulativeCounts;
        /**
         * Count of the occupied bin at the same position in cumulativeCounts.
         */
        private int[] binCounts;
        private int total;
        private int minPopulation;
        private int minNonZeroPopulation;
        private int maxPopulation;
        private double binWidth;
        private double minValue;
        private double midValue;
        /**
         * End of the first bin; minValue and midValue are derived from it.
         */
        private double alignedEnd;
        private double maxValue;
        private double centralValue;
        private Range range;

         /**
          * Leaves every field at its default, so build must run before any method that reads the
          * bin arrays.
          */
         protected GenedataDistributionStrategy() { }

    /**
     * The array must be non-empty, sorted ascending and free of nulls, because quantile and build
     * read it by position.
     */
    public GenedataDistributionStrategy(Number[] sorted) {
        this(sorted, sorted.length);
    }

    public GenedataDistributionStrategy(Number[] sorted, int count) {
        this(sorted, count, 2.0);
    }

    public GenedataDistributionStrategy(Number[] sorted, int count, double factor) {
        build(sorted, count, factor);
    }

    /**
     * Uses the given central value and width directly, skipping the Freedman-Diaconis estimate.
     */
    public GenedataDistributionStrategy(Number[] sorted, double central, double binWidth) {
        build(sorted, sorted.length, central, binWidth);
    }

    void build(Number[] sorted, int count, double factor) {
        if (count==0) throw new IllegalArgumentException("Cannot make histogram from empty array.");
        // Freedman-Diaconis bin width
        double central = quantile(0.5, sorted, count);
        // Example: count 8, interquartile range 3 and factor 2 give 2 * 3 * 8^(-1/3) = 3.
        double width = factor * (quantile(0.75, sorted, count) - quantile(0.25, sorted, count)) * Math.pow(count, -1.0/3.0);
        // A zero interquartile range (for example, mostly equal values) falls back to a tenth of
        // the data span. If every value is equal, the width becomes 1.
        if (width==0 || Double.isNaN(width) || Double.isInfinite(width)) {
            width = (sorted[count-1].doubleValue()-sorted[0].doubleValue()) / 10.0;
            if (width==0 || Double.isNaN(width) || Double.isInfinite(width))
                width = 1.0;
        }
        build(sorted, count, central, width);
    }

    void build(Number[] sorted, int count, double central, double width) {
        if (count==0) throw new IllegalArgumentException("Cannot make histogram from empty array.");
        range = new Range(sorted[0].doubleValue(), sorted[count-1].doubleValue());
        centralValue = central;
        binWidth = width;
        total = count;
        // There can be no more occupied bins than values, so arrays of size count suffice; they
        // are trimmed at the end.
        cumulativeCounts = new int[total];
        binCounts = new int[total];

        // align the bin boundaries on the central value
        double start = central + 0.5 * width;
        // Boundaries lie at central ± width/2 plus whole widths. Example: central 5, width 2,
        // first value 1.3 gives start 6, floor(4.7/2) = 2 and alignedEnd 2, so the first bin is
        // (0, 2].
        alignedEnd = start - width * Math.floor((start-sorted[0].doubleValue())/width);
        // Keeps the first value inside the first bin (alignedEnd - width, alignedEnd].
        if (sorted[0].doubleValue() > alignedEnd) {
            alignedEnd += width;
        }

        minValue = alignedEnd-width;
        midValue = alignedEnd-width/2.0;
        int id = 0;
        maxValue = alignedEnd;
        minPopulation = total; // initialize with large number
        minNonZeroPopulation = total; // initialize with large number
        maxPopulation = 0;
        for (int i=0; i<count; i++) {
            // A value past the current bin end opens a new occupied bin, so the closing bin's
            // count is folded into the statistics first.
            if (sorted[i].doubleValue() > maxValue) {
                if (binCounts[id] < minPopulation) {
                    minPopulation = binCounts[id];
                }
                if (binCounts[id] < minNonZeroPopulation && binCounts[id] > 0) {
                    minNonZeroPopulation = binCounts[id];
                }
                if (binCounts[id] > maxPopulation) {
                    maxPopulation = binCounts[id];
                }
                // Number of bins to skip, empty ones included. Example: maxValue 2, width 2, value
                // 7.1 gives ceil(2.55) = 3, so the new bin has index 3 and ends at 8.
                int step = (int)Math.ceil((sorted[i].doubleValue()-maxValue)/width);
                cumulativeCounts[id+1] = cumulativeCounts[id] + step;
                id++;
                maxValue += step*width;
            }
            // A value equal to maxValue stays in the current bin, so bins are open below and
            // closed above.
            binCounts[id]++;
        }
        // The last bin is never crossed, so its count is compared here.
        minPopulation = Math.min(minPopulation, binCounts[id]);
        minNonZeroPopulation = Math.min(minNonZeroPopulation, binCounts[id]);
        maxPopulation = Math.max(maxPopulation, binCounts[id]);

        if (maxPopulation == 0) maxPopulation = total; // consider special case for single value
        // Pre-increment turns the last position into the number of occupied bins.
        cumulativeCounts = trim(cumulativeCounts, ++id);
        binCounts = trim(binCounts, id);
    }

    private double quantile(double probability, Number[] v, int n) {
        double position;

        // Linear interpolation between neighbours. Example: n 4, probability 0.5 gives position
        // 1.5, the mean of v[1] and v[2].
        position = (n - 1) * probability;
        int left = (int) position;
        // Probability 1 would otherwise read v[n].
        if (left == n - 1) {
            return v[left].doubleValue();
        } else {
            double difference = position - left;
            return v[left].doubleValue() * (1 - difference) + v[left + 1].doubleValue() * difference;
        }
    }

    public static int[] trim(int[] a, int size) {
        // Returns the same array, not a copy, when it already has the requested size.
        if (a.length == size) return a;
        int[] result = new int[size];
        System.arraycopy(a, 0, result, 0, size);
        return result;
    }

    public int getBin(double value) {
        // -1 below the lower bound, -2 above the upper bound. As in build, a value equal to a bin
        // end is in the lower bin; minValue itself is in bin 0.
        if (value<minValue) return -1;
        if (value>maxValue) return -2;
        // Example: minValue 0, width 2. The value 2 gives ceil(1) - 1 = 0, and 2.1 gives
        // ceil(1.05) - 1 = 1.
        return Math.max(0, (int)Math.ceil((value-minValue)/binWidth) - 1);
    }

    int binCount() {
        // Example: occupied bins at indices 0 and 3 give 4 bins.
        return 1+cumulativeCounts[cumulativeCounts.length-1];
    }

    public double getBinWidth() {
        return binWidth;
    }

    public double getCentralValue() {
        return centralValue;
    }

    /**
     * Percentage of all values lying in bins with an index below bin.
     */
    public double getLowerResidual(int bin) {
        if (bin<0) return 0.0;

        int count = 0;
        // Because indices are ascending, the loop stops at the first occupied bin at or above bin.
        for (int i=0; i<cumulativeCounts.length && cumulativeCounts[i]<bin; i++) {
            count += binCounts[i];
        }
        return count*100.0/total;
    }

    public int getMaxPopulation() {
        return maxPopulation;
    }

    public int getMinNonZeroPopulation() {
        return minNonZeroPopulation;
    }

    public int getMinPopulation() {
        return minPopulation;
    }

    int countAt(int bin) {
        int id = Arrays.binarySearch(cumulativeCounts, bin);
        if (id < 0) return 0;
        return binCounts[id];
    }

    public Range getRange() {
        return range;
    }

    public int getTotalPopulation() {
        return total;
    }

    public double getUpperResidual(int bin) {
        // Nothing lies above the last occupied bin.
        if (bin+1>cumulativeCounts[cumulativeCounts.length-1]) return 0.0;

        int count = 0;
        int id = Arrays.binarySearch(cumulativeCounts, bin+1);
        // A missing index becomes its insertion point, the first occupied bin above bin.
        if (id < 0) id = -(id+1);
        for (int i=id; i<cumulativeCounts.length; i++){
            count += binCounts[i];
        }
        return count*100.0/total;
    }

    @Override
    public String toString() {
        return "Histogram, " +
                "range=" + range +
                ", total=" + total +
                ", binWidth=" + binWidth +
                ", centralValue=" + centralValue +
                ", binCount="+binCount()+ "," +
                " minRange=" + getRange().getMin() +
                ", maxRange=" + getRange().getMax() +
                ", range=" + getRange().getRange() +
                ", binRange=" + (binWidth * binCount()) +
                ", minimumLowerBound=" + minValue +
                ", maximumUpperBound=" + maxValue +
                ", binWidth=" + ((maxValue-minValue)/binCount());
    }
        
        /**
         * Min/max pair whose bounds start as NaN; NaN marks a range with no values yet.
         */
        public static class Range {
            private double min = Double.NaN;
            private double max = Double.NaN;

            public double getMin() {
                return min;
            }

            public double getMax() {
                return max;
            }

            public void setMin(double min) {
                this.min = min;
            }

            public void setMax(double max) {
                this.max = max;
            }

            @Override
            public String toString() {
                return "[" + min + ", " + max + "]";
            }

            public double getRange() {
                // An infinite span is reported as NaN rather than infinity.
                if (Double.isInfinite(max-min)) return Double.NaN;
                return max - min;
            }

            public Range(double a, double b) {
                // Reversed arguments leave both bounds NaN.
                if (a<=b) {
                    min = a;
                    max = b;
                }
            }

            public Range(Range range) {
                min = range.getMin();
                max = range.getMax();
            }

            public Range(Range[] a) {
                if (a.length>=1) {
                    min = a[0].getMin();
                    max = a[0].getMax();
                    for (int i=1; i<a.length; i++) {
                        // A NaN bound in any input propagates through Math.min and Math.max.
                        min = Math.min(min, a[i].getMin());
                        max = Math.max(max, a[i].getMax());
                    }
                }
            }

            public Range(double[] a) {
                widen(a);
            }

            public Range(double[] a, int[] indexes) {
                widen(a, indexes);
            }

            public Range(double[][] a) {
                for (int i=0; i<a.length; i++) {
                    widen(a[i]);
                }
            }

            public Range scale(double factor) {
                return new Range(min * factor, max * factor);
            }

            public Range log() {
                return new Range(Math.log(min), Math.log(max));
            }

            public Range[] getSubRanges(int segmentCount) {
                Range[] ranges = new Range[segmentCount];
                double min = getMin();
                double range = getRange();
                for (int i=0; i< ranges.length; i++) {
                    // Example: [0, 10] with 4 segments gives [0, 2.5], [2.5, 5], [5, 7.5] and
                    // [7.5, 10].
                    ranges[i] = new Range(min + range*i/ranges.length, min + range*(i+1)/ranges.length);
                }
                return ranges;
            }


            public boolean contains(double value) {
                return value>=min && value<=max;
            }

            public double getClippedValue(double v) {
                return Math.min(max, Math.max(min, v));
            }

            public Range makeSymmetrical() {
                // Example: [-3, 5] becomes [-5, 5].
                double abs = Math.max(-min, max);
                return new Range(-abs, abs);
            }


            public Range ensureWidth(double minimumWidth) {
                // Half of the shortfall is added on each side. Example: [2, 4] with minimum width
                // 6 gives x = 2, so the result is [0, 6].
                double x = (minimumWidth-getRange())/2.0;
                if (x<=0) return this;

                return new Range(min-x, max+x);
            }

            public Range widenAbsolute(double x) {
                return new Range(min-x, max+x);
            }

            public Range widenRelative(double factor) {
                // Each side moves by factor times the width, so the width grows by 2 * factor
                // times itself.
                return widenAbsolute((max-min)*factor);
            }

            public void widen(double[] array) {
                // NaN bounds, as in a new range, take the first value.
                for (int i=0;i<array.length;i++) {
                    min = Double.isNaN(min) ? array[i] : Math.min(array[i],min);
                    max = Double.isNaN(max) ? array[i] : Math.max(array[i],max);
                }

            }

            /**
             * Only the listed positions of the array are taken into account.
             */
            public void widen(double[] array, int[] indexes) {
                for (int i=0;i<indexes.length;i++) {
                    min = Double.isNaN(min) ? array[indexes[i]] : Math.min(array[indexes[i]],min);
                    max = Double.isNaN(max) ? array[indexes[i]] : Math.max(array[indexes[i]],max);
                }
            }

            public double[] toDoubleArray() {
                return new double[] {min, max};
            }
        }
    }
