// Stand-in for the maker's unpublished library: holds only what this project calls.
package com.daltevex.order;

/**
 * An ordering of elements; iterating gives the elements in order.
 */
public interface Order<E> extends Iterable<E> {

    /**
     * The order holds the listener only weakly, so it does not keep it alive.
     */
    void addWeakOrderListener(OrderListener<E> listener);
}
