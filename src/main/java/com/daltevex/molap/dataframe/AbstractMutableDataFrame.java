/*
 * For mutable frames, re-keys rows either by one column's values or by a `MultiKey` of several
 * columns' values, keeping the column index. Both variants return `ReIndexedDataFrame` results
 * typed as `MutableDataFrame`.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.MultiKey;
import com.daltevex.molap.index.UniqueIndex;

public abstract class AbstractMutableDataFrame<R, C, V> extends AbstractDataFrame<R, C, V> implements MutableDataFrame<R, C, V> {
  @Override
  public MutableDataFrame<V, C, V> reindexRows(final C columnKey) {
    return new ReIndexedDataFrame<>(this, new ReIndexedDataFrame.ReIndexRecipe<V, C>() {
      @Override
      public UniqueIndex<V> buildRowIndex() {
        // Keys follow current row order, and the array length from `getRowCount` must match the
        // number of rows iterated.
        final Object[] rowKeys = new Object[getRowCount()];

        int k = 0;
        for (R row : rows()) {
          rowKeys[k++] = getValueAt(row, columnKey);
        }

        return new DefaultUniqueIndex<V>((V[]) rowKeys);
      }

      @Override
      public UniqueIndex<C> buildColumnIndex() {
        return getColumnIndex();
      }
    });
  }

  @Override
  public MutableDataFrame<MultiKey, C, V> reindexRows(final C... columnKeys) {
    return new ReIndexedDataFrame<>(this, new ReIndexedDataFrame.ReIndexRecipe<MultiKey, C>() {
      @Override
      public UniqueIndex<MultiKey> buildRowIndex() {
        // Each key holds the values in the order `columnKeys` is given, so (a, b) and (b, a) yield
        // keys with their values in different orders.
        final MultiKey<C>[] rowKeys = new MultiKey[getRowCount()];

        int k = 0;
        for (R row : rows()) {
          final Object[] keyValues = new Object[columnKeys.length];

          int j = 0;
          for (C columnKey : columnKeys) {
            keyValues[j++] = getValueAt(row, columnKey);
          }

          rowKeys[k++] = new MultiKey<C>(keyValues);
        }

        return new DefaultUniqueIndex<MultiKey>(rowKeys);
      }

      @Override
      public UniqueIndex<C> buildColumnIndex() {
        return getColumnIndex();
      }
    });
  }
}
