/*
 * Fills a row-major frame with ages 4, 1, null, NaN, 3, 2. It checks the AGE statistics given by
 * the frame, by a DataFrameStatistics and by DataFrameHelper, before and after another row is
 * added.
 */
package com.daltevex.molap.dataframe;

import static com.daltevex.molap.dataframe.ComposedFramesTest.AGE;
import static com.daltevex.molap.dataframe.ComposedFramesTest.NAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.daltevex.molap.aggregates.cube.UnivariateStatistics;
import com.daltevex.molap.dataframe.ComposedFramesTest.Field;
import com.daltevex.molap.dataframe.ComposedFramesTest.Rec;

import org.junit.Test;

public class ColumnStatisticsTest {

    @Test
    public void columnStatistics() {
        RowMajorDataFrame<Rec, Field, Object> frame = new RowMajorDataFrame<Rec, Field, Object>(NAME, AGE);
        frame.addRow(new Rec("a", 4));
        frame.addRow(new Rec("b", 1));
        frame.addRow(new Rec("c", null));
        frame.addRow(new Rec("d", Double.NaN));
        frame.addRow(new Rec("e", 3));
        frame.addRow(new Rec("f", 2));

        UnivariateStatistics statistics = frame.getStatistics(AGE);
        // The null and the NaN are left out, so N is 4 over 1, 2, 3, 4 and the median is (2 + 3) /
        // 2 = 2.5. The minimum and maximum come back as Integer values.
        assertEquals(4, statistics.getN());
        assertEquals(1, statistics.getMinimum());
        assertEquals(4, statistics.getMaximum());
        assertEquals(2.5, statistics.getMean(), 0);
        assertEquals(2.5, statistics.getMedian());
        // position 0.25 * 5 = 1.25: 1 + 0.25 * (2 - 1)
        assertEquals(1.25, statistics.getPercentile(25), 1e-12);
        // Position 0.9 * 5 = 4.5 is past the last value, so the percentile is the maximum, 4.
        assertEquals(4.0, statistics.getPercentile(90), 0);
        // While the frame is unchanged, the same statistics object is returned.
        assertSame(statistics, frame.getStatistics(AGE));

        DataFrameStatistics frameStatistics = new DataFrameStatistics(frame);
        assertEquals(1, frameStatistics.getMinimum(AGE));
        assertEquals(4, frameStatistics.getMaximum(AGE));

        DataFrameHelper.ColumnStatistics columnStatistics = DataFrameHelper.getColumnStatistics(frame, AGE);
        assertEquals(1, columnStatistics.getMin());
        assertEquals(4, columnStatistics.getMax());
        assertEquals(4, columnStatistics.getCount());
        assertEquals(2.5, columnStatistics.getMean(), 0);

        // With 9 added the values are 1, 2, 3, 4, 9, so getStatistics now gives maximum 9 and
        // median 3. The earlier DataFrameStatistics follows the frame, and the sum is 19.
        frame.addRow(new Rec("g", 9));
        assertEquals(9, frame.getStatistics(AGE).getMaximum());
        assertEquals(3, frame.getStatistics(AGE).getMedian());
        assertEquals(9, frameStatistics.getMaximum(AGE));
        assertEquals(19.0, DataFrameHelper.getColumnStatistics(frame, AGE).getSum(), 0);
    }
}
