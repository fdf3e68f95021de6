package com.daltevex.molap.dataframe;

import static com.daltevex.molap.dataframe.ComposedFramesTest.AGE;
import static com.daltevex.molap.dataframe.ComposedFramesTest.NAME;
import static com.daltevex.molap.TestLists.list;
import static org.junit.Assert.assertEquals;

import com.daltevex.molap.dataframe.ComposedFramesTest.Field;
import com.daltevex.molap.dataframe.ComposedFramesTest.Rec;
import com.daltevex.selection.implementation.NullSelection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ChangePropagationTest {

    private static <R, C> List<DataFrameEvent<R, C>> events(DataFrame<R, C, ?> frame) {
        final List<DataFrameEvent<R, C>> events = new ArrayList<DataFrameEvent<R, C>>();
        frame.addDataFrameListener(new DataFrameListener<R, C>() {
            public void dataFrameChanged(DataFrameEvent<R, C> event) {
                events.add(event);
            }
        });
        return events;
    }

    @Test
    public void changePropagation() {
        Rec ann = new Rec("ann", 30), bob = new Rec("bob", 40), cid = new Rec("cid", 50);
        RowMajorDataFrame<Rec, Field, Object> source = new RowMajorDataFrame<Rec, Field, Object>(NAME, AGE);
        source.addRow(ann);
        NullSelection<Rec> selection = new NullSelection<Rec>();
        selection.setSelectedElements(ann, bob);
        SelectionDataFrame<Rec, Field, Object> selected = new SelectionDataFrame<Rec, Field, Object>(source, selection);
        ColumnOrderDataFrame<Rec, Field, Object> ordered = new ColumnOrderDataFrame<Rec, Field, Object>(selected,
                new SelectionAndColumnOrderViewsTest.ListOrder<Field>(AGE, NAME));
        DataFrame<Rec, Field, Object> sorted = ordered.orderRows(new SortKey<Field>(AGE, SortOrder.DESCENDING));
        List<DataFrameEvent<Rec, Field>> events = events(sorted);
        assertEquals(Arrays.asList(ann), list(sorted.rows()));
        assertEquals(30, sorted.getStatistics(AGE).getMaximum());

        System.gc();
        source.addRow(cid);
        source.addRow(bob);
        assertEquals(2, events.size());
        assertEquals(Arrays.asList(bob, ann), list(sorted.rows()));
        assertEquals(40, sorted.getStatistics(AGE).getMaximum());
        assertEquals(Arrays.asList(AGE, NAME), list(sorted.columns()));

        selection.setSelectedElements(cid, ann);
        assertEquals(3, events.size());
        assertEquals(Arrays.asList(cid, ann), list(sorted.rows()));
    }

    /** A change inside a derived column reaches its frame as a change of that column. */
    @Test
    public void columnChangesReachTheirFrames() {
        RowMajorDataFrame<Rec, Field, Object> source = new RowMajorDataFrame<Rec, Field, Object>(NAME, AGE);
        DerivedDataFrame<Rec, Object, Object> derived = new DerivedDataFrame<Rec, Object, Object>((DataFrame) source);
        DerivedDataFrame.AbstractColumn<Rec, Object> column = new DerivedDataFrame.AbstractColumn<Rec, Object>() {
            public Class getType() {
                return Object.class;
            }

            public Object getValue(Rec row) {
                return row;
            }
        };
        derived.addColumn(column);
        List<DataFrameEvent<Rec, DerivedDataFrame.Column<Rec, Object>>> derivedEvents = events(derived);
        column.notifyColumnChanged(new DerivedDataFrame.ColumnEvent<Rec, Object>(null, column));
        assertEquals(Arrays.asList(column), list(derivedEvents.get(0).getAffectedColumns()));

        WrappedDataFrame<Rec, Field, Object> wrapped = new WrappedDataFrame<Rec, Field, Object>(source);
        WrappedDataFrame.AbstractColumn<Rec, Field, Object> age = new WrappedDataFrame.AbstractColumn<Rec, Field, Object>() {
            public Field getKey() {
                return AGE;
            }

            public Class getType() {
                return Integer.class;
            }

            public String getColumnName() {
                return "age";
            }

            public Object getValue(WrappedDataFrame<Rec, Field, Object> frame, Rec row) {
                return row.getValue(AGE);
            }
        };
        wrapped.addDerivedColumn(age);
        List<DataFrameEvent<Rec, Field>> wrappedEvents = events(wrapped);
        age.notifyColumnChanged(new WrappedDataFrame.ColumnEvent<Rec, Field, Object>(null, AGE));
        assertEquals(Arrays.asList(AGE), list(wrappedEvents.get(0).getAffectedColumns()));
    }
}
