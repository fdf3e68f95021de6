package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.MultiKey;

/**
 * A mutable data frame can be modified.
 *
 * @param <R> row key type
 * @param <C> column key type
 * @param <V> value type
 */
public interface MutableDataFrame<R, C, V> extends DataFrame<R, C, V> {
    void setValueAt(R row, C column, V value);

    /**
     * The values of that single column become the row keys, which is why the key type is V.
     */
    MutableDataFrame<V, C, V> reindexRows(C keyColumn);

    MutableDataFrame<MultiKey, C, V> reindexRows(C... keyColumns);
}
