package com.daltevex.molap.subset;

import com.daltevex.filter.MutableFilter;

/**
 * A dimension whose rows are filtered one by one through its filter.
 */
public interface ItemsDimension<Row, Column, Value> extends Dimension<Row> {

    MutableFilter<Row> getFilter();
}
