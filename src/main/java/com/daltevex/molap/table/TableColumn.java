package com.daltevex.molap.table;

/**
 * A column of a table, by index. Values are read from the table on every call. Columns of the same
 * table with the same index are equal.
 */
public class TableColumn extends AbstractColumn {
    private final Table table;
    private final int index;

    public TableColumn(Table table, int index) {
        this.table = table;
        this.index = index;
    }

    @Override
    public String getName() {
        return table.getColumnName(index);
    }

    @Override
    public Class getType() {
        return table.getColumnClass(index);
    }

    @Override
    public int getRowCount() {
        return table.getRowCount();
    }

    @Override
    public Row getRow(int row) {
        return new Row(table, row);
    }

    @Override
    public Object getValueAt(int row) {
        return table.getValueAt(row, index);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (!(object instanceof TableColumn)) {
            return false;
        } else {
            TableColumn other = (TableColumn) object;
            return table == other.table && index == other.index;
        }
    }

    @Override
    public int hashCode() {
        return 31 * System.identityHashCode(table) + index;
    }
}
