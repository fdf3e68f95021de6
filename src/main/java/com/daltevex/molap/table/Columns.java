package com.daltevex.molap.table;

import java.util.Arrays;

/**
 * A group of row-aligned columns. Rows and row count come from the first column, so at least one
 * column is required. Groups of equal columns in the same order are equal and share a hash.
 */
public class Columns {
    private final Column[] columns;

    public Columns(Column... columns) {
        this.columns = columns;
    }

    /**
     * The values of the columns at that row, in column order.
     */
    public ColumnsValue getValue(int row) {
        Object[] values = new Object[columns.length];
        for (int column = 0; column < columns.length; column++) {
            values[column] = columns[column].getValueAt(row);
        }
        return new ColumnsValue(values);
    }

    public int getRowCount() {
        return columns[0].getRowCount();
    }

    public Row getRow(int row) {
        return columns[0].getRow(row);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (!(object instanceof Columns)) {
            return false;
        } else {
            Columns other = (Columns) object;
            return Arrays.equals(columns, other.columns);
        }
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(columns);
    }
}
