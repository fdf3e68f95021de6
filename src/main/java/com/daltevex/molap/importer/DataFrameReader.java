package com.daltevex.molap.importer;

/**
 * Reads a table cell by cell for SimpleDataFrame. With a known row count, a row's columns are read
 * before nextRow moves on; with a count of -1, nextRow moves to the next row before its columns
 * are read.
 */
public interface DataFrameReader {

    public int getColumnCount();

    public Object getColumnName(int column);

    public Class getClass(int column);

    /**
     * @return the number of rows, or -1 when it is unknown
     */
    public int getRowCount();

    public boolean hasMoreRow();

    public void nextRow();

    public boolean hasMoreColumn();

    public Object nextColumn();

    /**
     * @return whether getClass gives the columns' types, so that no conversion is needed
     */
    public boolean isHasClassHeader();
}
