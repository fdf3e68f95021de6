package com.daltevex.molap.aggregates.query;

/**
 * Told when the groups, dimensions or values of a query change.
 */
public interface QueryListener {

    void queryChanged();

}
