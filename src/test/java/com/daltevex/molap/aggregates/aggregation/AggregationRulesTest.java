/*
 * Uses a three-row frame in which East's only Sales is null. It checks each statistic of that
 * empty group, read through a Region drill-down and an East slice, and a quotient whose divisor is
 * zero.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.AggregateDataFrame;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DefaultDataFrameFactory;
import com.daltevex.molap.series.SeriesFactory;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * A group with nothing to aggregate gives null (counts give 0), and so does a division by zero.
 */
public class AggregationRulesTest {

    private final DataFrame<Integer, Object, Object> f = new DefaultDataFrameFactory().fromColumnSeries(
            SeriesFactory.create("Region", new Object[] {"North", "East", "North"}),
            SeriesFactory.create("Sales", new Object[] {4.0, null, 0.0}),
            SeriesFactory.create("Weight", new Object[] {1.0, 3.0, 1.0}));

    /**
     * Drills by Region and slices East, so row 0 is East's group. The Region check confirms that
     * before the aggregation's column, found by its name, is read.
     */
    private Object eastValue(Aggregation aggregation) {
        final AggregateDataFrame<Object> east = f.aggregate(aggregation).drillDown("Region").slice("East");
        final Group group = east.getRowKey(0);
        assertEquals("East", east.getValueAt(group, "Region"));
        return east.getValueAt(group, aggregation.getName());
    }

    @Test
    public void emptyGroupGivesNull() {
        assertNull(eastValue(f.getSum("Sales")));
        assertNull(eastValue(f.getMin("Sales")));
        assertNull(eastValue(f.getMax("Sales")));
        assertNull(eastValue(f.getMean("Sales")));
        assertNull(eastValue(f.getVariance("Sales")));
        assertNull(eastValue(f.getVarianceByPopulation("Sales", "Weight")));
        assertNull(eastValue(f.getStdDev("Sales")));
        assertNull(eastValue(f.getMedian("Sales")));
        assertNull(eastValue(f.getWeightedMean("Sales", "Weight")));
        // Count gives a Long 0 and the distinct count an Integer 0. The variant with null sees the
        // null as one distinct value, giving 1.
        assertEquals(0L, eastValue(f.getCount("Sales")));
        assertEquals(0, eastValue(f.getCountDistinct("Sales")));
        assertEquals(1, eastValue(f.getCountDistinctWithNull("Sales")));
    }

    @Test
    public void divisionByZeroGivesNull() {
        // Over the whole frame the sum is 4.0 + 0.0 = 4.0 and the minimum 0.0, so the quotient
        // divides by zero and must come out null rather than an infinity.
        final AggregateDataFrame<Object> all = f.aggregate(f.getSum("Sales").divide(f.getMin("Sales")).as("ByZero"));
        assertNull(all.getValueAt(all.getRowKey(0), "ByZero"));
    }
}
