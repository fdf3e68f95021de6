/*
 * Builds a five-row frame from two named series and prints the Sales sum per Region: North 10 + 5
 * = 15, South 20 + 2.5 = 22.5, East 7.5.
 */
package com.daltevex.molap;

import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DefaultDataFrameFactory;
import com.daltevex.molap.series.SeriesFactory;

/**
 * The README's example: sums the sales of each region.
 */
public class Example {

    public static void main(String[] args) {
        DataFrame<Integer, Object, Object> frame = new DefaultDataFrameFactory().fromColumnSeries(
                SeriesFactory.create("Region", new Object[] {"North", "South", "North", "East", "South"}),
                SeriesFactory.create("Sales", new Object[] {10.0, 20.0, 5.0, 7.5, 2.5}));

        frame.aggregate(frame.getSum("Sales")).drillDown("Region").print();
    }
}
