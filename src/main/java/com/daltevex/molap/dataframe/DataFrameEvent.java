/*
 * Describes one change in a frame: the rows and columns it touched, either of which may be null,
 * and whether the frame's structure changed. Frames in this package send null for both lists when
 * they cannot be specific, and DataFrameStatistics takes null columns to mean that every column
 * changed.
 */
package com.daltevex.molap.dataframe;

public class DataFrameEvent<R,C> {

    private final Iterable<R> affectedRows;

    private final Iterable<C> affectedColumns;

    private final boolean structureChanged;

    public DataFrameEvent(Iterable<R> affectedRows, Iterable<C> affectedColumns, boolean structureChanged) {
        this.affectedRows = affectedRows;
        this.affectedColumns = affectedColumns;
        this.structureChanged = structureChanged;
    }

    public Iterable<R> getAffectedRows() {
        return affectedRows;
    }

    public Iterable<C> getAffectedColumns() {
        return affectedColumns;
    }

    public boolean isStructureChanged() {
        return structureChanged;
    }
}
