package com.daltevex.molap.exporter;

import com.daltevex.molap.dataframe.DataFrame;

import java.io.IOException;

/**
 * Call order used by the exporter: writeColumnName for each column, then nextRow. For each row,
 * writeCell and nextColumn per cell, then nextRow. Finally close, called once.
 */
public interface DataFrameWriter {

    /**
     *
     * Write the name of a column
     *
     * @param hasMoreColumn      True if the current row has more columns left
     */
    public void writeColumnName(String columnName, boolean hasMoreColumn) throws IOException;

    /**
     *
     * Write the type of a column. This is optional, if the type is {@code Object.class}, you may ignore it.
     */
    public void writeType(Class clazz, boolean hasMoreColumn) throws IOException;

    /**
     *
     * Write a cell
     *
     * @param frame     Provide access to the original data source
     * @param rowKey    Provide access to the original row
     */
    public void writeCell(Object value, DataFrame frame, Object rowKey, Object columnKey) throws IOException;

    /**
     * hasMoreColumn is false for the last cell of a row.
     */
    public void nextColumn(boolean hasMoreColumn) throws IOException;

    public void nextRow() throws IOException;

    public void close() throws IOException;
}
