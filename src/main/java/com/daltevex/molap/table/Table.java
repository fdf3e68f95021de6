package com.daltevex.molap.table;

/**
 * Rows and columns addressed by index. Columns are named and typed.
 */
public interface Table {

    int getRowCount();

    int getColumnCount();

    String getColumnName(int column);

    Class<?> getColumnClass(int column);

    Object getValueAt(int row, int column);

    Column getColumn(int column);

}
