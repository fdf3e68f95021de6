/*
 * Contract shared by subset dimensions: a name, the active row addresses the dimension allows,
 * optional reduction and materialization of its index, clearing of its filters, and strong or weak
 * listener registration.
 */
package com.daltevex.molap.subset;

public interface Dimension<Row> {

    String getName();
    
    int[] getActiveIndices();

    boolean isReducable();

    void reduce(int[] indexMap);

    void markDirty();

    void materializeIndex();
    
    /**
     * Clears all filters
     */
    void filterAll();

    void addDimensionListener(DimensionListener<Row> listener);

    void addWeakDimensionListener(DimensionListener<Row> listener);

    void removeDimensionListener(DimensionListener<Row> listener);

    void removeDimensionListeners();

}
