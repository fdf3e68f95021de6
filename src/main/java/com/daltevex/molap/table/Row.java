package com.daltevex.molap.table;

/**
 * A row of a table, by index. Rows of the same table with the same index are equal.
 */
public class Row {
    private final Table table;
    private final int row;

    public Row(Table table, int row) {
        this.table = table;
        this.row = row;
    }

    public int getRow() {
        return row;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (!(object instanceof Row)) {
            return false;
        } else {
            Row other = (Row) object;
            return table == other.table && row == other.row;
        }
    }

    @Override
    public int hashCode() {
        return 31 * System.identityHashCode(table) + row;
    }

    @Override
    public String toString() {
        return "Row{" +
                "row=" + row +
                '}';
    }
}
