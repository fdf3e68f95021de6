/*
 * Checks two views over a three-column frame. In SelectionDataFrame the rows follow a mutable
 * selection. In ColumnOrderDataFrame the columns follow an Order and update when that order fires
 * a change event. ListOrder plays the order and keeps listeners only through weak references, so
 * the second test checks that the view keeps its own listener reachable.
 */
package com.daltevex.molap.dataframe;

import static com.daltevex.molap.TestLists.list;
import static org.junit.Assert.assertEquals;

import com.daltevex.molap.series.SeriesFactory;
import com.daltevex.order.Order;
import com.daltevex.order.OrderEvent;
import com.daltevex.order.OrderListener;
import com.daltevex.selection.implementation.NullSelection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class SelectionAndColumnOrderViewsTest {

    /** A caller's order: holds its listeners weakly, as Order asks. */
    static class ListOrder<E> implements Order<E> {
        private final List<E> elements = new ArrayList<E>();
        private final List<WeakReference<OrderListener<E>>> listeners = new ArrayList<WeakReference<OrderListener<E>>>();

        ListOrder(E... elements) {
            this.elements.addAll(Arrays.asList(elements));
        }

        public Iterator<E> iterator() {
            return elements.iterator();
        }

        /**
         * Only a weak reference is stored, so a listener with no other strong reference can be
         * collected and then silently skipped by reorder.
         */
        public void addWeakOrderListener(OrderListener<E> listener) {
            listeners.add(new WeakReference<OrderListener<E>>(listener));
        }

        void reorder(E... elements) {
            this.elements.clear();
            this.elements.addAll(Arrays.asList(elements));
            // Each live listener is told after the new elements are in place, so it reads the new
            // order. Cleared references are skipped but stay in the list.
            for (WeakReference<OrderListener<E>> reference : listeners) {
                if (reference.get() != null) {
                    reference.get().orderChanged(new OrderEvent<E>(this));
                }
            }
        }
    }

    /**
     * Builds columns a (1, 2, 3), b ("x", "y", "z") and c (true, false, true), with rows read as
     * keys 0..2.
     */
    static IndexedDataFrame<Integer, Object> frame() {
        return new IndexedDataFrame<Integer, Object>(SeriesFactory.create("a", new Object[] {1, 2, 3}),
                SeriesFactory.create("b", new Object[] {"x", "y", "z"}), SeriesFactory.create("c", new Object[] {true, false, true}));
    }

    @Test
    public void selectionAndColumnOrderViews() {
        NullSelection<Integer> selection = new NullSelection<Integer>();
        SelectionDataFrame<Integer, Object, Object> selected = new SelectionDataFrame<Integer, Object, Object>(frame(), selection);
        // An empty selection shows no rows. After 2 and 0 are selected, the same view shows them
        // without being rebuilt.
        assertEquals(0, selected.getRowCount());
        selection.setSelectedElements(2, 0);
        assertEquals(new HashSet<Integer>(Arrays.asList(0, 2)), new HashSet<Integer>(list(selected.rows())));
        // Row 1 is not selected, so its address is -1, while all three columns stay visible.
        assertEquals(-1, selected.getRowAddress(1));
        assertEquals("z", selected.getValueAt(2, "b"));
        assertEquals(3, selected.getColumnCount());

        ListOrder<Object> order = new ListOrder<Object>("c", "a");
        ColumnOrderDataFrame<Integer, Object, Object> ordered = new ColumnOrderDataFrame<Integer, Object, Object>(frame(), order);
        // Only the columns listed in the order are shown, in that order, so b is hidden while all
        // three rows remain.
        assertEquals(Arrays.asList("c", "a"), list(ordered.columns()));
        assertEquals("a", ordered.getColumnKey(1));
        assertEquals(3, ordered.getRowCount());
        assertEquals(false, ordered.getValueAt(1, "c"));
    }

    /** The view keeps its order listener alive: a reorder after a collection still reaches it. */
    @Test
    public void columnOrderFollowsReorder() {
        ListOrder<Object> order = new ListOrder<Object>("c", "a");
        ColumnOrderDataFrame<Integer, Object, Object> ordered = new ColumnOrderDataFrame<Integer, Object, Object>(frame(), order);
        assertEquals(Arrays.asList("c", "a"), list(ordered.columns()));
        // System.gc is only a request, so these calls make a lost listener likely to show up but
        // cannot force it.
        for (int i = 0; i < 3; i++) {
            System.gc();
        }
        order.reorder("b", "c", "a");
        assertEquals(Arrays.asList("b", "c", "a"), list(ordered.columns()));
    }
}
