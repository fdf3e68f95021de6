/*
 * Checks views that show a window of the six rows 0..5. Head, tail and paging are covered, and so
 * is the closest-rows view. The closest-rows view takes a centre row, counts before and after it,
 * a total, and an excluder that can skip rows, and it widens to the total when the counts give too
 * few rows.
 */
package com.daltevex.molap.dataframe;

import static com.daltevex.molap.TestLists.list;

import static org.junit.Assert.assertEquals;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.IntegerUniqueIndex;
import com.daltevex.molap.series.Series;
import com.daltevex.molap.series.SeriesFactory;

import java.util.Arrays;

import org.junit.Test;

public class RowWindowsTest {

    /** Rows 0..5 in this order (not in hash order), one column "v" holding row * 10. */
    private final DataFrame<Integer, Object, Object> frame = new IndexedDataFrame<Integer, Object>(
            new IntegerUniqueIndex(0, 5), new DefaultUniqueIndex<Object>("v"),
            new Series[] {SeriesFactory.create("v", new Object[] {0, 10, 20, 30, 40, 50})});

    /**
     * Excludes no row.
     */
    private static final ClosestDataFrame.Excluder<Integer> NONE = new ClosestDataFrame.Excluder<Integer>() {
        @Override
        public boolean exclude(Integer row) {
            return false;
        }
    };

    @Test
    public void rowWindows() {
        HeadDataFrame<Integer, Object, Object> head = new HeadDataFrame<Integer, Object, Object>(frame, 2);
        assertEquals(Arrays.asList(0, 1), list(head.rows()));
        assertEquals(10, head.getValueAt(1, "v"));
        // A head longer than the frame is capped at the frame's six rows.
        assertEquals(6, new HeadDataFrame<Integer, Object, Object>(frame, 10).getRowCount());

        // starting with the last one
        TailDataFrame<Integer, Object, Object> tail = new TailDataFrame<Integer, Object, Object>(frame, 2);
        assertEquals(Arrays.asList(5, 4), list(tail.rows()));
        assertEquals(40, tail.getValueAt(4, "v"));

        // Pages of 4 over 6 rows give two pages, and nextPage returns a view on the remaining rows
        // 4 and 5.
        MultipageDataFrame<Integer, Object, Object> page1 = new MultipageDataFrame<Integer, Object, Object>(frame, 4);
        assertEquals(2, page1.getPageCount());
        assertEquals(Arrays.asList(0, 1, 2, 3), list(page1.rows()));
        MultipageDataFrame<Integer, Object, Object> page2 = page1.nextPage();
        assertEquals(Arrays.asList(4, 5), list(page2.rows()));
        // On the second page, position 1 holds key 5, so the value is 50.
        assertEquals(50, page2.getValueAt(page2.getRowKey(1), "v"));

        // With centre row 3, two rows before, one after and total 0, the view holds 1 and 2, then
        // 3, then 4.
        ClosestDataFrame<Integer, Object, Object> closest = new ClosestDataFrame<Integer, Object, Object>(frame, 3, 2, 1, 0, NONE);
        assertEquals(Arrays.asList(1, 2, 3, 4), list(closest.rows()));
    }

    @Test
    public void closestRowsSkipExcludedAndWidenToTotal() {
        ClosestDataFrame.Excluder<Integer> odd = new ClosestDataFrame.Excluder<Integer>() {
            @Override
            public boolean exclude(Integer row) {
                return row % 2 == 1;
            }
        };
        // row 3 stays though excluded; 2 and 0 before it, 4 after it
        assertEquals(Arrays.asList(0, 2, 3, 4),
                list(new ClosestDataFrame<Integer, Object, Object>(frame, 3, 2, 1, 0, odd).rows()));

        // widened to the total: earlier rows first, then later ones
        assertEquals(Arrays.asList(1, 2, 3, 4),
                list(new ClosestDataFrame<Integer, Object, Object>(frame, 4, 2, 0, 4, NONE).rows()));
        // Centre 1 with one row on each side gives 0, 1, 2. Reaching the total of 5 needs two more
        // rows, and since no earlier row is left, 3 and 4 are taken from after.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4),
                list(new ClosestDataFrame<Integer, Object, Object>(frame, 1, 1, 1, 5, NONE).rows()));
    }
}
