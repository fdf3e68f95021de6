/*
 * Exercises the default data frame factory in four ways: building a frame from column series and
 * re-keying it by two columns, generating random frames from the same arguments twice, importing a
 * JSON array of objects through a callback, and loading a SimpleDataFrame from a reader of unknown
 * length. The last case drives the import through ListReader, a cursor over fixed arrays. Its
 * nextRow and nextColumn calls are expected to follow successful hasMoreRow and hasMoreColumn
 * checks.
 */
package com.daltevex.molap.dataframe;

import static com.daltevex.molap.TestLists.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.daltevex.molap.importer.DataFrameReader;
import com.daltevex.molap.importer.SimpleDataFrame;
import com.daltevex.molap.index.MultiKey;
import com.daltevex.molap.series.SeriesFactory;
import com.daltevex.type.convert.AutoConverter;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

public class DefaultDataFrameFactoryTest {

    /**
     * A single factory serves every test, but each test builds its own frames from it, so no frame
     * state carries between tests.
     */
    private final DataFrameFactory factory = new DefaultDataFrameFactory();

    @Test
    public void frameFromSeries() {
        DataFrame<Integer, Object, Object> frame = factory.fromColumnSeries(
                SeriesFactory.create("Region", new Object[] {"North", "South", "North"}),
                SeriesFactory.create("Year", new Object[] {2020, 2020, 2021}),
                SeriesFactory.create("Sales", new Object[] {10.0, 20.0, 5.0}));

        assertEquals(3, frame.getRowCount());
        assertEquals(3, frame.getColumnCount());
        assertEquals("South", frame.getValueAt(1, "Region"));
        assertEquals(5.0, frame.getValueAt(2, "Sales"));

        // Rows are keyed by the Region and Year values together, so ("South", 2020) finds the
        // former row 1. This works here because the three pairs all differ.
        DataFrame<MultiKey, Object, Object> byRegionAndYear = frame.reindexRows("Region", "Year");
        assertEquals(20.0, byRegionAndYear.getValueAt(new MultiKey(new Object[] {"South", 2020}), "Sales"));
        assertEquals(5.0, byRegionAndYear.getValueAt(new MultiKey(new Object[] {"North", 2021}), "Sales"));
    }

    @Test
    public void randomFrame() {
        // Both calls get the same three arguments. The loop below expects 50 rows by 3 columns and
        // equal values in every cell of the two frames.
        DataFrame<Integer, String, Double> frame = factory.createRandomDataFrame(2, 50, 3);
        DataFrame<Integer, String, Double> again = factory.createRandomDataFrame(2, 50, 3);

        assertEquals(50, frame.getRowCount());
        assertEquals(3, frame.getColumnCount());
        for (int row = 0; row < 50; row++) {
            for (String column : frame.columns()) {
                Double value = frame.getValueAt(row, column);
                // template values lie in [0, 1), the noise is about 0.033 wide
                assertTrue(value > -0.25 && value < 1.25);
                assertEquals(value, again.getValueAt(row, column));
            }
        }
        // Columns are keyed "0", "1", and so on, and the first row is expected to hold different
        // values in its first two columns.
        assertNotEquals(frame.getValueAt(0, "0"), frame.getValueAt(0, "1"));
    }

    @Test
    public void importJSON() throws IOException {
        // The one-element array lets the anonymous callback hand the frame out. The reads below
        // rely on fromJSON calling back before it returns.
        final DataFrame<Integer, String, Object>[] result = new DataFrame[1];
        factory.fromJSON("[{\"name\":\"a\",\"x\":1},{\"name\":\"b\",\"x\":2.5,\"n\":3},{\"name\":null,\"x\":4}]",
                new DataFrameFactory.Callback() {
                    @Override
                    public void dataFrameCreated(DataFrame<Integer, String, Object> dataFrame) {
                        result[0] = dataFrame;
                    }
                });
        DataFrame<Integer, String, Object> frame = result[0];

        // Rows are numbered by position in the JSON array, and columns follow first appearance, so
        // "n", which is seen only in the second object, comes last.
        assertEquals(Arrays.asList(0, 1, 2), list(frame.rows()));
        assertEquals(Arrays.asList("name", "x", "n"), list(frame.columns()));
        assertEquals("b", frame.getValueAt(1, "name"));
        assertNull(frame.getValueAt(2, "name"));
        // Column "x" mixes 1 and 2.5 and is typed Double, while "n", holding only 3, stays
        // Integer. Objects that lack "n" read as null there.
        assertEquals(Double.class, frame.getColumnClass("x"));
        assertEquals(2.5, frame.getValueAt(1, "x"));
        assertEquals(Integer.class, frame.getColumnClass("n"));
        assertEquals(3, frame.getValueAt(1, "n"));
        assertNull(frame.getValueAt(0, "n"));
    }

    @Test
    public void importRejectsWhatIsNotAnArrayOfObjects() {
        // Three inputs are tried: an unclosed array, a lone object and an array of numbers. Each
        // must raise IOException, so the null callback is never reached.
        for (String json : new String[] {"[{\"a\":1}", "{\"a\":1}", "[1, 2]"}) {
            try {
                factory.fromJSON(json, null);
                fail(json);
            } catch (IOException expected) {
            }
        }
    }

    /**
     * A reader of unknown length: rows with only nulls are dropped, duplicate and missing header
     * names are made unique, and the class header skips conversion.
     */
    @Test
    public void importStreamingReader() {
        // With headers "v", "v" and null, the second "v" becomes "v-0" and the missing third name
        // becomes "2", its position. The all-null row is dropped, leaving 2 rows, and
        // AutoConverter turns the string "3" into Integer 3.
        SimpleDataFrame frame = new SimpleDataFrame(new ListReader(new String[] {"v", "v", null},
                new Object[][] {{"1", "x", "2"}, {null, null, null}, {"3", "y", "4"}}, false), new AutoConverter());

        assertEquals(Arrays.asList("v", "v-0", "2"), list(frame.columns()));
        assertEquals(2, frame.getRowCount());
        assertEquals(3, frame.getValueAt(1, "v"));
        assertEquals(Integer.class, frame.getColumnClass("v"));
        assertEquals("y", frame.getValueAt(1, "v-0"));

        // When the reader reports a class header, the cell is not converted and stays the string
        // "1".
        SimpleDataFrame typed = new SimpleDataFrame(new ListReader(new String[] {"v"},
                new Object[][] {{"1"}}, true), new AutoConverter());
        assertEquals("1", typed.getValueAt(0, "v"));
    }

    /**
     * Serves header names and rows from arrays and reports -1 from getRowCount, so the importer
     * cannot rely on a known row count.
     */
    private static class ListReader implements DataFrameReader {
        private final String[] names;
        private final Object[][] rows;
        private final boolean classHeader;
        /**
         * The cursor starts before the first row, so hasMoreRow checks row + 1 and the first
         * nextRow moves to row 0.
         */
        private int row = -1;
        private int column;

        ListReader(String[] names, Object[][] rows, boolean classHeader) {
            this.names = names;
            this.rows = rows;
            this.classHeader = classHeader;
        }

        public int getColumnCount() {
            return names.length;
        }

        public Object getColumnName(int column) {
            return names[column];
        }

        /**
         * Every column is reported as String, which matches the raw string cells.
         */
        public Class getClass(int column) {
            return String.class;
        }

        public int getRowCount() {
            return -1;
        }

        public boolean hasMoreRow() {
            return row + 1 < rows.length;
        }

        public void nextRow() {
            row++;
            column = 0;
        }

        public boolean hasMoreColumn() {
            return column < names.length;
        }

        public Object nextColumn() {
            // Returns the current cell, then advances. Before the first nextRow, row is -1, so
            // this call would throw ArrayIndexOutOfBoundsException.
            return rows[row][column++];
        }

        public boolean isHasClassHeader() {
            return classHeader;
        }
    }
}
