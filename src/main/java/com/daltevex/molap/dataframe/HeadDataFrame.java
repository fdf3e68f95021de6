package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters a data frame by returning only the top n rows.
 */
public class HeadDataFrame<R, C, V> extends ReMappedDataFrame<R, C, V> {

    /**
     * @param frame the input frame.
     * @param count number of rows to preserve.
     */
    public HeadDataFrame(final DataFrame<R, C, V> frame, final int count) {
        super(frame, new ReMappedRecipe<R, C>() {
            @Override
            public UniqueIndex<R> buildRowIndex() {
                List<R> list = new ArrayList<R>();
                int rowCount = frame.getRowCount();
                // The count is clamped to the row count. For example, a count of 10 on 4 rows
                // keeps 4, and a zero or negative count gives an empty index.
                int length = Math.min(count, rowCount);
                for (int address = 0; address < length; address++) {
                    list.add(frame.getRowKey(address));
                }

                return new DefaultUniqueIndex<R>(list, true);
            }

            @Override
            public UniqueIndex<C> buildColumnIndex() {
                // Columns are shared with the source frame unchanged.
                return frame.getColumnIndex();
            }
        });
    }
}
