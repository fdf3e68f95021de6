/*
 * Sorts rows by several keys, filters them through a SimpleFilter or a condition, and removes rows
 * that repeat values. Every test uses the same five-row frame with a city column, including one
 * null city, and a size column.
 */
package com.daltevex.molap.dataframe;

import static com.daltevex.molap.TestLists.list;

import static org.junit.Assert.assertEquals;

import com.daltevex.filter.SimpleFilter;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.IntegerUniqueIndex;
import com.daltevex.molap.series.Series;
import com.daltevex.molap.series.SeriesFactory;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class SortFilterDeduplicateRowsTest {

    /** Rows 0..4 in this order (not in hash order): city, size. */
    private final DataFrame<Integer, Object, Object> frame = new IndexedDataFrame<Integer, Object>(
            new IntegerUniqueIndex(0, 4), new DefaultUniqueIndex<Object>("city", "size"), new Series[] {
                    SeriesFactory.create("city", new Object[] {"Oslo", "Bern", "Oslo", null, "Bern"}),
                    SeriesFactory.create("size", new Object[] {3, 1, 2, 5, 1})});

    @Test
    public void sortRows() {
        DataFrame<Integer, Object, Object> sorted = frame.orderRows(
                new SortKey<Object>("city", SortOrder.ASCENDING), new SortKey<Object>("size", SortOrder.DESCENDING));
        // Ascending city puts the null city (row 3) first, then the Bern rows 1 and 4, which tie
        // on size 1 and keep their order. Oslo follows with size descending: row 0 (size 3) before
        // row 2 (size 2).
        assertEquals(Arrays.asList(3, 1, 4, 0, 2), list(sorted.rows()));
        assertEquals("Oslo", sorted.getValueAt(sorted.getRowKey(3), "city"));

        // ties on every active key keep the current order; UNSORTED keys are skipped
        DataFrame<Integer, Object, Object> bySize = frame.orderRows(
                new SortKey<Object>("city", SortOrder.UNSORTED), new SortKey<Object>("size", SortOrder.DESCENDING));
        // Only size counts here: 5 (row 3), 3 (row 0), 2 (row 2), then rows 1 and 4 tie on 1 and
        // keep their order.
        assertEquals(Arrays.asList(3, 0, 2, 1, 4), list(bySize.rows()));
        assertEquals(Arrays.asList(0, 1, 2, 3, 4),
                list(frame.orderRows(new SortKey<Object>("size", SortOrder.UNSORTED)).rows()));
    }

    @Test
    public void filterRows() {
        SimpleFilter<Integer> filter = new SimpleFilter<Integer>();
        // The view follows the filter object, and with nothing filtered all five rows show.
        FilterDataFrame<Integer, Object, Object> view = frame.filter(filter);
        assertEquals(5, view.getRowCount());

        // Rows 1 and 3 are hidden. Row 2 is the second visible row, so its address is 1. Position
        // 2 now holds row 4, whose size is 1.
        filter.setFiltered(Arrays.asList(1, 3), Collections.<Integer>emptyList(), null);
        assertEquals(Arrays.asList(0, 2, 4), list(view.rows()));
        assertEquals(1, view.getRowAddress(2));
        assertEquals(1, view.getValueAt(view.getRowKey(2), "size"));

        // The first list adds rows to the hidden set and the second takes rows out of it, so row 1
        // stays hidden and row 3 returns.
        filter.setFiltered(Collections.<Integer>emptyList(), Arrays.asList(3), null);
        assertEquals(Arrays.asList(0, 2, 3, 4), list(view.rows()));
        filter.clearFilter();
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), list(view.rows()));
    }

    @Test
    public void filterRowsByCondition() {
        FilterDataFrame<Integer, Object, Object> view = new FilterDataFrame<Integer, Object, Object>(frame,
                new FilterDataFrame.Condition<Integer, Object, Object>() {
                    @Override
                    public boolean isFiltered(DataFrame<Integer, Object, Object> frame, Integer row) {
                        // Returning true hides the row, so only the Bern rows 1 and 4 remain.
                        return !"Bern".equals(frame.getValueAt(row, "city"));
                    }
                });
        assertEquals(Arrays.asList(1, 4), list(view.rows()));
        assertEquals("Bern", view.getValueAt(view.getRowKey(1), "city"));
    }

    @Test
    public void removeDuplicates() {
        // The first row of each city value is kept: Oslo 0, Bern 1 and null 3. Null counts as a
        // value of its own, and both columns stay.
        DataFrame<Integer, Object, Object> byCity = frame.removeDuplicates("city");
        assertEquals(Arrays.asList(0, 1, 3), list(byCity.rows()));
        assertEquals(2, byCity.getColumnCount());

        // Only row 4 repeats a (city, size) pair, namely (Bern, 1) from row 1.
        assertEquals(Arrays.asList(0, 1, 2, 3), list(frame.removeDuplicates("city", "size").rows()));
        // With no columns named, every row has the same empty key, so only the first row remains.
        assertEquals(Arrays.asList(0), list(frame.removeDuplicates().rows()));
    }
}
