/*
 * Builds a view of the last rows of a wrapped dataframe, in reverse order, through a recipe that
 * the parent class calls lazily. The columns stay the same as in the wrapped dataframe.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * Last rows of a dataframe, starting with the last one.
 */
public class TailDataFrame<R, C, V> extends ReMappedDataFrame<R, C, V> {

    public TailDataFrame(final DataFrame<R, C, V> dataFrame, final int count) {
        super(dataFrame, new ReMappedRecipe<R, C>() {

            public UniqueIndex<R> buildRowIndex() {
                final List<R> rows = new ArrayList<R>();
                final int rowCount = dataFrame.getRowCount();
                for (int i = 0, n = Math.min(count, rowCount); i < n; i++) {
                    // For example, with 5 rows and a count of 3, the addresses taken are 4, 3 and
                    // 2. A count larger than the row count takes every row, and a count of zero or
                    // less gives no rows.
                    rows.add(dataFrame.getRowKey(rowCount -  1 - i));
                }
                return new DefaultUniqueIndex<R>(rows, true);
            }

            public UniqueIndex<C> buildColumnIndex() {
                return dataFrame.getColumnIndex();
            }
        });
    }
}
