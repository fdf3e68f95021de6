/*
 * Presents a list of columns as a table, starting from a snapshot of another table's columns to
 * which derived or lookup columns can be appended. Each cell is read from its column on demand.
 */
package com.daltevex.molap.table;

import java.util.ArrayList;
import java.util.List;

public class ColumnsTable extends AbstractTable {
    private final List<Column> columns = new ArrayList<Column>();

    public ColumnsTable(Table table) {
        for (int column=0; column<table.getColumnCount(); column++) {
            columns.add(table.getColumn(column));
        }
    }

    public void addColumns(Column... columns) {
        for (Column column : columns) {
            this.columns.add(column);
        }
    }

    @Override
    public int getRowCount() {
        // The row count is taken from the first column, so the table needs at least one column and
        // assumes all columns have the same length.
        return columns.get(0).getRowCount();
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public String getColumnName(int i) {
        return columns.get(i).getName();
    }

    @Override
    public Class<?> getColumnClass(int i) {
        return columns.get(i).getType();
    }

    @Override
    public Object getValueAt(int row, int column) {
        return columns.get(column).getValueAt(row);
    }

}
