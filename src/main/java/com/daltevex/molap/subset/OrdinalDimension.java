package com.daltevex.molap.subset;

/**
 * A dimension that maps each row to a value of type V and filters rows by lower and upper bounds.
 */
public interface OrdinalDimension<Row,C,V> extends Dimension<Row> {
    V getValue(Row row);

    V getFrom();
    V getTo();
    /**
     * Selects rows.
     *
     * @param lower the lower bound
     * @param upper the upper bound
     */
    void filterRange(V lower, V upper);
}
