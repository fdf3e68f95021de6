/*
 * Bins rows by the raw value in one column, so each distinct value of that column is one bin and
 * every row belongs to exactly one bin.
 */
package com.daltevex.molap.subset;

import com.daltevex.selection.MutableSelection;

public class DefaultCategoricalDimension<Row, Column, Value> extends DefaultBinningDimension<Row, Column, Value, Value> {

    public DefaultCategoricalDimension(SubsetDataFrame<Row, Column, Value> dataFrame,
                                       Column column,
                                       FilteringCallback<Row> filteringCallback,
                                       MutableSelection<Row> selection) {
        // A null strategy is passed first and the real one is set afterwards, which runs
        // setBinningStrategy()'s clearing and marks the index dirty.
        super(dataFrame, column, filteringCallback, selection, null);

        setBinningStrategy(new ValueBinningStrategy<Row, Column, Value>(dataFrame, column));
    }

    private class ValueBinningStrategy<Row, Column, Value> implements BinningStrategy<Row, Value> {
        private final SubsetDataFrame<Row, Column, Value> frame;
        private final Column column;

        public ValueBinningStrategy(SubsetDataFrame<Row, Column, Value> frame, Column column) {
            this.frame = frame;
            this.column = column;
        }

        public boolean isBinnable(Row row) {
            return true;
        }

        /**
         * Reads from the unfiltered frame, so rows filtered elsewhere still keep their bin.
         */
        public Value rowToBin(Row row) {
            return frame.getUnfilteredDataFrame().getValueAt(row, column);
        }
    }
}
