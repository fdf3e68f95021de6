/*
 * Performs a lookup join. At construction it indexes each row of the key columns by its composite
 * value; for each row of the probe columns, it looks that value up and returns the value column's
 * entry at the matched key row, or null when there is no match. Row count and rows follow the
 * probe columns, while name and type follow the value column.
 */
package com.daltevex.molap.table;

import java.util.HashMap;
import java.util.Map;

/**
 * Given condition column and value column a dynamic lookup between the family of condition columns and key columns is
 * performed.
 */
public class LookupColumn extends AbstractColumn {
    private final Columns keyColumns;
    private final Columns probeColumns;
    private final Column valueColumn;

    private final Map<ColumnsValue, Row> index;

    public LookupColumn(Columns keyColumns, Columns probeColumns, Column valueColumn) {
        this.keyColumns = keyColumns;
        this.probeColumns = probeColumns;
        this.valueColumn = valueColumn;

        this.index = new HashMap<ColumnsValue,Row>();
        for (int row = 0; row<keyColumns.getRowCount(); row++) {
            ColumnsValue key = keyColumns.getValue(row);
            // Uniqueness is checked only with assertions enabled; otherwise the last key row with
            // a given value wins.
            assert !index.containsKey(key) : "Index is not unique!";
            index.put(key, keyColumns.getRow(row));
        }
    }

    @Override
    public String getName() {
        return valueColumn.getName();
    }

    @Override
    public Class getType() {
        return valueColumn.getType();
    }

    @Override
    public int getRowCount() {
        return probeColumns.getRowCount();
    }

    @Override
    public Row getRow(int row) {
        return probeColumns.getRow(row);
    }

    @Override
    public Object getValueAt(int row) {
        // Example: with key values 10 and 20 at rows 0 and 1, and value column entries a and b, a
        // probe row holding 20 finds key row 1 and returns b.
        Row keyRow = index.get(probeColumns.getValue(row));
        if (keyRow != null) {
            return valueColumn.getValueAt(keyRow.getRow());
        } else {
            return null;
        }
    }
}
