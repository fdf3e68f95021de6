/*
 * Selects the rows around one anchor row of a source frame and keeps all of the source's columns.
 * The row index is built once, through the recipe handed to the remapping superclass. It holds up
 * to maxBefore accepted rows before the anchor, the anchor itself, and up to maxAfter accepted
 * rows after it. When maxTotal is positive and the list is still shorter, it is topped up with
 * more rows on the before side first and then on the after side. The result stays in source
 * address order, and the caller-supplied Excluder decides which rows are accepted.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * Closest observations.
 *
 */
public class ClosestDataFrame<R,C,V> extends ReMappedDataFrame<R,C,V> {

    public ClosestDataFrame(final DataFrame<R, C, V> frame, final R rowKey, final int maxBefore, final int maxAfter, final int maxTotal, final Excluder<R> excluder) {
        super(frame, new ReMappedRecipe<R, C>() {
            @Override
            public UniqueIndex<R> buildRowIndex() {
                // All scanning is by address, so the anchor's address splits the source into the
                // before side and the after side.
                int rowAddress = frame.getRowAddress(rowKey);
                List<R> list = new ArrayList<R>();
                int firstAddress = rowAddress;
                int lastAddress = rowAddress;

                // Before
                int count = 0;
                // Matches are found nearest first and inserted at the front, so they sit ahead of
                // rowKey in address order.
                for (int i = rowAddress - 1; i >= 0 && count < maxBefore; i--) {
                    if (!excluder.exclude(frame.getRowKey(i))) {
                        list.add(0, frame.getRowKey(i));
                        count++;
                    }
                    // Set for every scanned address, including excluded ones, so the top-up pass
                    // continues past everything this loop already looked at.
                    firstAddress = i;
                }

                // The anchor is always included and is never passed to the excluder.
                list.add(rowKey);

                // After
                count = 0;
                for (int i = rowAddress + 1; i < frame.getRowCount() && count < maxAfter; i++) {
                    if (!excluder.exclude(frame.getRowKey(i))) {
                        list.add(frame.getRowKey(i));
                        count++;
                    }
                    lastAddress = i;
                }

                // Example: 10 rows, anchor at address 5, maxBefore 2, maxAfter 1, maxTotal 6, and
                // no exclusions. The first passes give addresses 3, 4, 5 and 6. The before top-up
                // then adds 2 and then 1, reaching 6 rows, so the after top-up never runs and the
                // result is 1 to 6.
                if (maxTotal > 0 && list.size() < maxTotal) {
                    // Before
                    for (int i = firstAddress - 1; i >= 0 && list.size() < maxTotal; i--) {
                        if (!excluder.exclude(frame.getRowKey(i))) {
                            list.add(0, frame.getRowKey(i));
                        }
                    }

                    // After
                    for (int i = lastAddress + 1; i < frame.getRowCount() && list.size() < maxTotal; i++) {
                        if (!excluder.exclude(frame.getRowKey(i))) {
                            list.add(frame.getRowKey(i));
                        }
                    }
                }

                return new DefaultUniqueIndex<R>(list, true);
            }

            @Override
            public UniqueIndex<C> buildColumnIndex() {
                return frame.getColumnIndex();
            }
        });
    }

    /**
     * Returns true for a row key that must be skipped; skipped rows still use up scan positions
     * but not the before, after or total counts.
     */
    public interface Excluder<R> {
        boolean exclude(R row);
    }
}
