/*
 * Shows a source frame's rows unchanged, with its columns arranged by an external Order object.
 * The recipe passed to the remapping superclass takes the row index straight from the source and
 * builds the column index by iterating the Order. Each of the four kinds of order event swaps in a
 * new recipe built from the same source and order, so the column layout follows the Order as it
 * changes.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.order.Order;
import com.daltevex.order.OrderEvent;
import com.daltevex.order.OrderListener;

public class ColumnOrderDataFrame<R, C, V> extends ReMappedDataFrame<R, C, V> {

    private final Order<C> order;

    private final OrderListener<C> orderListener;

    public ColumnOrderDataFrame(DataFrame<R, C, V> frame, Order<C> order) {
        super(frame, new ColumnOrderRecipe<R, C, V>(frame, order));

        System.err.println(order);

        this.order = order;

        // All four callbacks take the same step, a full rebuild of the recipe, whatever the kind
        // of change.
        order.addWeakOrderListener(orderListener = new OrderListener<C>() {
            @Override
            public void orderChanged(OrderEvent<C> event) {
                updateRecipe();
            }

            @Override
            public void orderVisibility(OrderEvent<C> event) {
                updateRecipe();
            }

            @Override
            public void orderAdded(OrderEvent<C> event) {
                updateRecipe();
            }

            @Override
            public void orderRemoved(OrderEvent<C> event) {
                updateRecipe();
            }
        });
    }

    private void updateRecipe() {
        // Uses the inherited dataFrame together with the stored order, so each new recipe has the
        // same inputs as the one made in the constructor.
        setRecipe(new ColumnOrderRecipe<R, C, V>(dataFrame, order));
    }

    private static class ColumnOrderRecipe<R, C, V> implements ReMappedRecipe<R,C> {

        private final DataFrame<R, C, V> dataFrame;

        private final Order<C> order;

        public ColumnOrderRecipe(DataFrame<R, C, V> dataFrame, Order<C> order) {
            this.dataFrame = dataFrame;
            this.order = order;
        }

        @Override
        public UniqueIndex<R> buildRowIndex() {
            return dataFrame.getRowIndex();
        }

        @Override
        public UniqueIndex<C> buildColumnIndex() {
            // The cast succeeds only when the Order object is also an Iterable at runtime;
            // otherwise a ClassCastException is thrown when the column index is built.
            return new DefaultUniqueIndex<C>((Iterable<C>) order,  false);
        }
    }
}
