package com.daltevex.molap.table;

/**
 * A named, typed column of values read by row index. The arithmetic methods return derived
 * columns over the same rows.
 */
public interface Column {

    String getName();

    Class getType();

    int getRowCount();

    Row getRow(int row);

    Object getValueAt(int row);

    // Computing columns
    Column add(double value);
    Column add(Column column);
    Column subtract(double value);
    Column substract(Column column);
    Column multiply(double value);
    Column multiply(Column column);
    Column divide(double value);
    Column divide(Column column);
    Column pow(double value);
    Column pow(Column column);

}
