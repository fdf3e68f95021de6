// Stand-in for the maker's unpublished library: holds only what this project calls.
package com.daltevex.order;

public interface OrderListener<E> {

    void orderChanged(OrderEvent<E> event);

    void orderVisibility(OrderEvent<E> event);

    void orderAdded(OrderEvent<E> event);

    void orderRemoved(OrderEvent<E> event);
}
