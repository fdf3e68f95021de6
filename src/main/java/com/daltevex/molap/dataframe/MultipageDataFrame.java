package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This data frame shows only a subset of the rows of an input data frame. The subset can be moved by invoking
 * nextPage().
 */
public class MultipageDataFrame<R, C, V> extends ReMappedDataFrame<R, C, V> {
    private final int pageSize;
    /**
     * Pages are numbered from 1.
     */
    private int page = 1;

    public MultipageDataFrame(final DataFrame<R, C, V> frame, final int pageSize) {
        this(frame, pageSize, 1);
    }

    /**
     * @param page starts with 1
     */
    protected MultipageDataFrame(final DataFrame<R, C, V> frame, final int pageSize, final int page) {
        super(frame, new ReMappedRecipe<R, C>() {
            @Override
            public UniqueIndex<R> buildRowIndex() {
                List<R> list = new ArrayList<R>();
                Iterator<R> iterator = frame.rows().iterator();

                // first skip all the rows of the previous pages;
                for (int i = 0; i < pageSize * (page - 1); i++) {
                    if (iterator.hasNext()) {
                        iterator.next();
                    }
                }

                // read the current page;
                for (int i = 0; i < pageSize; i++) {
                    if (iterator.hasNext()) {
                        list.add(iterator.next());
                    } else {
                        break;
                    }

                }

                return new DefaultUniqueIndex<R>(list, false);
            }

            @Override
            public UniqueIndex<C> buildColumnIndex() {
                return frame.getColumnIndex();
            }
        });

        // The recipe uses the captured constructor parameters, not these fields, which are only
        // set after super returns.
        this.pageSize = pageSize;
        this.page = page;
    }

    public int getPageCount() {
        // For example, 45 rows with pageSize 20 gives 3 pages.
        return (int) Math.ceil(((double) dataFrame.getRowCount()) / pageSize);
    }

    public MultipageDataFrame<R, C, V> nextPage() {
        // The pre-increment also advances this instance's page field, so repeated calls step
        // through successive pages.
        return new MultipageDataFrame<R, C, V>(dataFrame, pageSize, ++page);
    }

}
