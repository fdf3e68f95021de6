/*
 * Re-keys a three-row frame by one column and then by two, renames and picks its columns, and
 * joins it with a four-row frame. Joining uses append, which merges on row keys, and
 * appendAndReindex, which numbers all rows afresh. JUnit builds a new instance per test, so each
 * test starts from an untouched frame.
 */
package com.daltevex.molap.dataframe;

import static com.daltevex.molap.TestLists.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.daltevex.molap.index.MultiKey;
import com.daltevex.molap.series.SeriesFactory;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class ReKeyAndAppendTest {

    private final DataFrameFactory factory = new DefaultDataFrameFactory();

    private final DataFrame<Integer, Object, Object> frame = factory.fromColumnSeries(
            SeriesFactory.create("id", new Object[] {"a", "b", "c"}),
            SeriesFactory.create("year", new Object[] {2020, 2021, 2020}),
            SeriesFactory.create("sales", new Object[] {10.0, 20.0, 30.0}));

    @Test
    public void reKey() {
        // Rows are now keyed by the id value. An unknown row key "z" reads as null rather than
        // throwing, and so does a lookup through the unknown column "z".
        DataFrame<Object, Object, Object> byId = frame.reindexRows("id");
        assertEquals(3, byId.getRowCount());
        assertEquals(20.0, byId.getValueAt("b", "sales"));
        assertEquals(2020, byId.getValueAt("c", "year"));
        assertNull(byId.getValueAt("z", "sales"));
        assertNull(byId.getColumn("z").get("b"));

        // The "id" column is still present after the first re-key, so it can be used again
        // together with "year".
        DataFrame<MultiKey, Object, Object> byIdAndYear = byId.reindexRows("id", "year");
        assertEquals(30.0, byIdAndYear.getValueAt(new MultiKey(new Object[] {"c", 2020}), "sales"));

        // reindexColumns renames by position, remapColumns picks columns by key
        DataFrame<Integer, String, Object> renamed = frame.reindexColumns("ID", "YEAR", "SALES");
        assertEquals(10.0, renamed.getValueAt(0, "SALES"));
        assertEquals("b", renamed.getValueAt(1, "ID"));

        DataFrame<Integer, Object, Object> remapped = frame.remapColumns("sales", "id");
        // Columns come out in argument order, and "year", which is not named, is left out.
        assertEquals(Arrays.asList("sales", "id"), list(remapped.columns()));
        assertEquals(30.0, remapped.getValueAt(2, "sales"));
    }

    @Test
    public void append() {
        DataFrame<Integer, Object, Object> other = factory.fromColumnSeries(
                SeriesFactory.create("id", new Object[] {"x", "y", "z", "w"}),
                SeriesFactory.create("year", new Object[] {2022, 2022, 2023, 2023}),
                SeriesFactory.create("sales", new Object[] {1.0, 2.0, 3.0, 4.0}));

        // same row keys 0..2 in both: the union keeps each once, with the first frame's values
        DataFrame<Integer, Object, Object> union = frame.append(other);
        assertEquals(new HashSet<Integer>(Arrays.asList(0, 1, 2, 3)),
                new HashSet<Integer>(list(union.rows())));
        assertEquals("a", union.getValueAt(0, "id"));
        // Key 3 exists only in the other frame, so it is the only row taken from it, with id "w".
        assertEquals("w", union.getValueAt(3, "id"));
        // first's rows in its order, then second's
        assertEquals(Arrays.asList(2, 1, 0, 3),
                list(frame.orderRows(new SortKey<Object>("id", SortOrder.DESCENDING)).append(other).rows()));

        // sorted by id, so the source row order is made by the code: a b c, then w x y z
        SortKey<Object> byId = new SortKey<Object>("id", SortOrder.ASCENDING);
        // Sorted ascending, the first frame gives a, b, c (sales 10, 20, 30) and the other gives
        // w, x, y, z (4, 1, 2, 3). After renumbering 0..6, row 2 is c with 30.0, row 3 is w and
        // row 6 is z with 3.0. Key 7 does not exist, so it reads null.
        DataFrame<Integer, Object, Object> numbered = frame.orderRows(byId).appendAndReindex(other.orderRows(byId));
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6), list(numbered.rows()));
        assertEquals(30.0, numbered.getValueAt(2, "sales"));
        assertEquals("w", numbered.getValueAt(3, "id"));
        assertEquals(3.0, numbered.getValueAt(6, "sales"));
        assertNull(numbered.getValueAt(7, "sales"));
    }
}
