/*
 * Checks that frame views pass changes on. A sorted, column-ordered selection of a row-major frame
 * follows added rows and a new selection, and column changes of derived and wrapped frames reach
 * listeners. Hiding rows or adding columns is flagged as a structure change. events() registers a
 * listener and returns the list it appends to, which grows as events arrive. The last test checks
 * that a source frame does not keep a view reachable once nothing else refers to it.
 */
package com.daltevex.molap.dataframe;

import static com.daltevex.molap.dataframe.ComposedFramesTest.AGE;
import static com.daltevex.molap.dataframe.ComposedFramesTest.NAME;
import static com.daltevex.molap.TestLists.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.daltevex.filter.SimpleFilter;
import com.daltevex.molap.dataframe.ComposedFramesTest.Field;
import com.daltevex.molap.dataframe.ComposedFramesTest.Rec;
import com.daltevex.selection.implementation.NullSelection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ChangePropagationTest {

    /**
     * The returned list is the one the listener fills, so callers read it after making changes, in
     * arrival order.
     */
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
        // The chain: source rows pass the selection (ann, bob), the column order puts AGE first,
        // and rows are sorted by AGE descending. Only ann exists so far.
        SelectionDataFrame<Rec, Field, Object> selected = new SelectionDataFrame<Rec, Field, Object>(source, selection);
        ColumnOrderDataFrame<Rec, Field, Object> ordered = new ColumnOrderDataFrame<Rec, Field, Object>(selected,
                new SelectionAndColumnOrderViewsTest.ListOrder<Field>(AGE, NAME));
        DataFrame<Rec, Field, Object> sorted = ordered.orderRows(new SortKey<Field>(AGE, SortOrder.DESCENDING));
        List<DataFrameEvent<Rec, Field>> events = events(sorted);
        assertEquals(Arrays.asList(ann), list(sorted.rows()));
        assertEquals(30, sorted.getStatistics(AGE).getMaximum());

        // selected and ordered are not read again; a collection here checks that the chain from
        // source to sorted keeps passing changes on regardless.
        System.gc();
        source.addRow(cid);
        source.addRow(bob);
        // Each addRow gives sorted one event, cid's too although the selection hides cid. With bob
        // added, the sort puts bob (40) before ann (30) and the maximum follows.
        assertEquals(2, events.size());
        assertEquals(Arrays.asList(bob, ann), list(sorted.rows()));
        assertEquals(40, sorted.getStatistics(AGE).getMaximum());
        assertEquals(Arrays.asList(AGE, NAME), list(sorted.columns()));

        // Replacing the selection is one more event, and sorting the new rows puts cid (50) before
        // ann (30).
        selection.setSelectedElements(cid, ann);
        assertEquals(3, events.size());
        assertEquals(Arrays.asList(cid, ann), list(sorted.rows()));
    }

    /** A change inside a derived column reaches its frame as a change of that column. */
    @Test
    public void columnChangesReachTheirFrames() {
        RowMajorDataFrame<Rec, Field, Object> source = new RowMajorDataFrame<Rec, Field, Object>(NAME, AGE);
        // The raw cast lets the derived frame take Object column keys over a frame keyed by Field.
        DerivedDataFrame<Rec, Object, Object> derived = new DerivedDataFrame<Rec, Object, Object>((DataFrame) source);
        // A derived frame's columns are the column objects themselves, so its events name the
        // column object.
        DerivedDataFrame.AbstractColumn<Rec, Object> column = new DerivedDataFrame.AbstractColumn<Rec, Object>() {
            public Class getType() {
                return Object.class;
            }

            public Object getValue(Rec row) {
                return row;
            }
        };
        DerivedDataFrame.DerivedColumn<Rec, String, Object> doubled = new DerivedDataFrame.DerivedColumn<Rec, String, Object>("doubled", Integer.class) {
            public Object getValue(Rec row) {
                return 2 * (Integer) row.getValue(AGE);
            }
        };
        derived.addColumn(column);
        derived.addColumn(doubled);
        List<DataFrameEvent<Rec, DerivedDataFrame.Column<Rec, Object>>> derivedEvents = events(derived);
        // A column's own notification makes the frame send an event whose affected column is that
        // same object. The next call does the same for the named DerivedColumn.
        column.notifyColumnChanged(new DerivedDataFrame.ColumnEvent<Rec, Object>(null, column));
        assertEquals(Arrays.asList(column), list(derivedEvents.get(0).getAffectedColumns()));
        doubled.notifyColumnChanged(new DerivedDataFrame.ColumnEvent<Rec, Object>(null, doubled));
        assertEquals(Arrays.asList(doubled), list(derivedEvents.get(1).getAffectedColumns()));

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
        // In the wrapped frame the event names the column's key, AGE, not the column object.
        age.notifyColumnChanged(new WrappedDataFrame.ColumnEvent<Rec, Field, Object>(null, AGE));
        assertEquals(Arrays.asList(AGE), list(wrappedEvents.get(0).getAffectedColumns()));
    }

    /** Hiding rows or adding a column changes a frame's structure, and views pass that on. */
    @Test
    public void structureChangesAreReported() {
        SimpleFilter<Rec> filter = new SimpleFilter<Rec>();
        Rec ann = new Rec("ann", 30), bob = new Rec("bob", 40);
        RowMajorDataFrame<Rec, Field, Object> source = new RowMajorDataFrame<Rec, Field, Object>(NAME, AGE);
        source.addRow(ann);
        source.addRow(bob);
        FilterDataFrame<Rec, Field, Object> filtered = source.filter(filter);
        DerivedDataFrame<Rec, Field, Object> derived = new DerivedDataFrame<Rec, Field, Object>(filtered);
        List<DataFrameEvent<Rec, Field>> filteredEvents = events(filtered);
        List<DataFrameEvent<Rec, DerivedDataFrame.Column<Rec, Object>>> derivedEvents = events(derived);
        // Changing the filter alters which rows the filtered frame shows. Both it and the derived
        // frame built on it report this as a structure change.
        filter.setFiltered(Arrays.asList(ann), Arrays.<Rec>asList(), null);
        assertTrue(filteredEvents.get(0).isStructureChanged());
        assertTrue(derivedEvents.get(0).isStructureChanged());
        // Adding a column to the derived frame is itself a structure change.
        derived.addDataFrameColumn(AGE);
        assertTrue(derivedEvents.get(1).isStructureChanged());

        ColumnMajorDataFrame<Rec, Field, Object> columns = new ColumnMajorDataFrame<Rec, Field, Object>(ann, bob);
        List<DataFrameEvent<Rec, Field>> columnEvents = events(columns);
        // The same holds for a column-major frame gaining a column.
        columns.addColumn(AGE);
        assertTrue(columnEvents.get(0).isStructureChanged());
    }

    /** A view given its frame later is held by it as weakly as one given its frame at once. */
    @Test
    public void reMappedViewGivenItsFrameLaterCanBeCollected() throws InterruptedException {
        RowMajorDataFrame<Rec, Field, Object> source = new RowMajorDataFrame<Rec, Field, Object>(NAME, AGE);
        // Created without a frame and given one afterwards through setDataFrame.
        ReMappedDataFrame<Rec, Field, Object> view = new ReMappedDataFrame<Rec, Field, Object>(null, null);
        view.setDataFrame(source);
        WeakReference<ReMappedDataFrame<Rec, Field, Object>> reference = new WeakReference<ReMappedDataFrame<Rec, Field, Object>>(view);
        // Only the weak reference is left. A single System.gc() need not clear it, so up to ten
        // collections with short pauses are tried.
        view = null;
        for (int i = 0; i < 10 && reference.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        // A cleared reference shows that registering with source did not keep the view strongly
        // reachable.
        assertNull(reference.get());
    }
}
