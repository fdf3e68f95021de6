/*
 * Receives dimension events and a bare notice of selected-count changes.
 */
package com.daltevex.molap.subset;

public interface DimensionListener<Row> {

    void dimensionChanged(DimensionEvent<Row> e);

    void selectedCountChanged();
}
