// Stand-in for the maker's unpublished library: holds only what this project calls.
package com.daltevex.order;

import java.util.EventObject;

/**
 * Tells that an order changed; the source is the order.
 */
public class OrderEvent<E> extends EventObject {

    public OrderEvent(Order<E> order) {
        super(order);
    }
}
