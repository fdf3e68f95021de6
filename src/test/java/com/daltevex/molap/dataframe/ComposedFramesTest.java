/*
 * Defines Rec and Field, a record and column pair that serves both RowMajorDataFrame and
 * ColumnMajorDataFrame and is shared by the other frame tests. The tests then check a wrapped and
 * a derived frame over an indexed one, row insertion and query building on a row-major frame, and
 * column insertion on a column-major frame. A Field reads a Rec cell by its position in the
 * record's value array, and its type is what getColumnClass reports.
 */
package com.daltevex.molap.dataframe;

import static com.daltevex.molap.TestLists.list;

import static org.junit.Assert.assertEquals;

import com.daltevex.molap.series.SeriesFactory;

import java.util.Arrays;

import org.junit.Test;

public class ComposedFramesTest {

    /** A caller's record: row of both the row-major and the column-major frame. */
    public static class Rec implements RowMajorDataFrame.Row<Field, Object>, ColumnMajorDataFrame.Row<Field, Object> {
        /**
         * Cells in field-position order; reading a Field whose position lies past the array's end
         * throws ArrayIndexOutOfBoundsException.
         */
        final Object[] values;

        public Rec(Object... values) {
            this.values = values;
        }

        public Object getValue(Field column) {
            return values[column.position];
        }

        /**
         * The first value is the name, so assertion failures show names.
         */
        public String toString() {
            return String.valueOf(values[0]);
        }
    }

    public static class Field implements RowMajorDataFrame.Column<Rec, Object>, ColumnMajorDataFrame.Column<Rec, Object> {
        final String name;
        final int position;
        final Class type;

        public Field(String name, int position, Class type) {
            this.name = name;
            this.position = position;
            this.type = type;
        }

        public Class getType() {
            return type;
        }

        public Object getValue(Rec row) {
            return row.values[position];
        }

        public String toString() {
            return name;
        }
    }

    /**
     * Positions 0 and 1 index a Rec's value array; queryRules adds a third field at position 2.
     */
    public static final Field NAME = new Field("name", 0, String.class);
    public static final Field AGE = new Field("age", 1, Integer.class);

    @Test
    public void composedFrames() {
        // Rows are the integer indexes 0 and 1 of the two series.
        final IndexedDataFrame<Integer, Object> source = new IndexedDataFrame<Integer, Object>(
                SeriesFactory.create("a", new Object[] {1, 2}), SeriesFactory.create("b", new Object[] {"x", "y"}));

        WrappedDataFrame<Integer, Object, Object> wrapped = new WrappedDataFrame<Integer, Object, Object>(source);
        // Only "b" is copied from the source; "twice" is computed from the source's "a", 2 * 2 = 4
        // at row 1.
        wrapped.addOriginalColumn("b");
        wrapped.addDerivedColumn(new WrappedDataFrame.DerivedColumn<Integer, Object, Object>("twice", Integer.class) {
            public Object getValue(WrappedDataFrame<Integer, Object, Object> frame, Integer row) {
                return 2 * (Integer) source.getValueAt(row, "a");
            }
        });
        assertEquals(Arrays.asList("b", "twice"), list(wrapped.columns()));
        assertEquals("y", wrapped.getValueAt(1, "b"));
        assertEquals(4, wrapped.getValueAt(1, "twice"));
        assertEquals(Integer.class, wrapped.getColumnClass("twice"));

        // The derived frame's columns are column objects. b, built outside the frame, is inserted
        // at index 0 ahead of a and read through that object.
        DerivedDataFrame<Integer, Object, Object> derived = new DerivedDataFrame<Integer, Object, Object>(source);
        DerivedDataFrame.DataFrameColumn a = derived.addDataFrameColumn("a");
        DerivedDataFrame.DataFrameColumn b = new DerivedDataFrame.DataFrameColumn(source, "b");
        derived.addColumn(0, b);
        assertEquals(Arrays.asList(b, a), list(derived.columns()));
        assertEquals(2, derived.getValueAt(1, a));
        assertEquals("x", derived.getValueAt(0, b));

        Rec ann = new Rec("ann", 30), bob = new Rec("bob", 40), cid = new Rec("cid", 50), dan = new Rec("dan", 20);
        RowMajorDataFrame<Rec, Field, Object> rows = new RowMajorDataFrame<Rec, Field, Object>(NAME, AGE);
        rows.addRow(ann);
        rows.addRow(cid);
        // addBeforeRow puts bob before cid, giving ann, bob, cid. addAfterRow then puts dan after
        // ann, and replaceRow puts eve in bob's place: ann, dan, eve, cid.
        rows.addBeforeRow(cid, bob);
        assertEquals(Arrays.asList(ann, bob, cid), list(rows.rows()));
        rows.addAfterRow(ann, dan);
        Rec eve = new Rec("eve", 45);
        rows.replaceRow(bob, eve);
        assertEquals(Arrays.asList(ann, dan, eve, cid), list(rows.rows()));
        // Removing dan and re-adding it at index 0 moves it to the front, so eve's address is its
        // zero-based position 2.
        rows.remove(dan);
        rows.addRow(0, dan);
        assertEquals(Arrays.asList(dan, ann, eve, cid), list(rows.rows()));
        assertEquals(45, rows.getValueAt(eve, AGE));
        assertEquals(2, rows.getRowAddress(eve));

        RowMajorDataFrame<Rec, Field, Object>.QueryBuilder query = rows.getQueryBuilder();
        // Ages are dan 20, ann 30, eve 45, cid 50, and results come in row order. The or of names
        // gives dan before cid, and the strict bounds 25 < age < 50 leave cid out.
        assertEquals(Arrays.asList(eve, cid), rows.retrieve(query.greaterThan(AGE, 40)));
        assertEquals(Arrays.asList(dan, ann), rows.retrieve(query.smallerThanOrEqualTo(AGE, 30)));
        assertEquals(Arrays.asList(ann, eve), rows.retrieve(query.and(query.greaterThan(AGE, 25), query.smallerThan(AGE, 50))));
        assertEquals(Arrays.asList(dan, cid), rows.retrieve(query.equal(NAME, "cid").or(query.equal(NAME, "dan"))));

        ColumnMajorDataFrame<Rec, Field, Object> columns = new ColumnMajorDataFrame<Rec, Field, Object>(ann, bob);
        columns.addColumn(AGE);
        // The column-major frame's rows are fixed at construction; columns are added later, with
        // NAME inserted at 0 ahead of AGE.
        columns.addColumn(0, NAME);
        assertEquals(Arrays.asList(NAME, AGE), list(columns.columns()));
        assertEquals(Arrays.asList(ann, bob), list(columns.rows()));
        assertEquals(40, columns.getValueAt(bob, AGE));
        assertEquals(Integer.class, columns.getColumnClass(AGE));
    }

    /** Overlap is strict (touching intervals do not overlap); a null value or cell matches nulls only in equal. */
    @Test
    public void queryRules() {
        // AGE serves as an interval's start and end as its end: p covers 3 to 7, q 3 to 5, r 8 to
        // 9.
        Field end = new Field("end", 2, Integer.class);
        Rec p = new Rec("p", 3, 7), q = new Rec("q", 3, 5), r = new Rec(null, 8, 9), empty = new Rec("empty", null, null);
        RowMajorDataFrame<Rec, Field, Object> frame = new RowMajorDataFrame<Rec, Field, Object>(NAME, AGE, end);
        frame.addRow(p);
        frame.addRow(q);
        frame.addRow(r);
        // empty cells match no comparison
        frame.addRow(empty);
        RowMajorDataFrame<Rec, Field, Object>.QueryBuilder query = frame.getQueryBuilder();
        // Against 5 to 9, p and r overlap, while q only touches at 5 and is left out; empty has
        // null bounds and matches nothing.
        assertEquals(Arrays.asList(p, r), frame.retrieve(query.overlap(AGE, end, 5, 9)));
        // equal with null matches r's null name, while smallerThan with a null value matches no
        // row.
        assertEquals(Arrays.asList(r), frame.retrieve(query.equal(NAME, null)));
        assertEquals(Arrays.asList(), frame.retrieve(query.smallerThan(AGE, null)));
        assertEquals(Arrays.asList(r), frame.retrieve(query.greaterThanOrEqualTo(AGE, 8)));
        // p and q both start at 3, below 4; r starts at 8, which meets greaterThanOrEqualTo 8.
        assertEquals(Arrays.asList(p, q), frame.retrieve(query.smallerThan(AGE, 4)));
    }
}
