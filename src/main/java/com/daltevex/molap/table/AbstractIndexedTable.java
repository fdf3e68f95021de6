/*
 * Builds hash indexes that map the composite value of a set of columns to the rows holding it.
 * Each index is built once per Columns key, on first request, and kept in one of two maps. This
 * class never clears either cache, so an index reflects the rows present when it was first built.
 */
package com.daltevex.molap.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractIndexedTable extends AbstractTable implements IndexedTable {
    private final Map<Columns,Map<ColumnsValue,Row>> uniqueIndexes = new HashMap<Columns,Map<ColumnsValue,Row>>();
    private final Map<Columns,Map<ColumnsValue,List<Row>>> indexes = new HashMap<Columns,Map<ColumnsValue,List<Row>>>();

    protected AbstractIndexedTable() {
    }

    @Override
    public Map<ColumnsValue,Row> getUniqueIndex(Columns columns) {
        if (!uniqueIndexes.containsKey(columns)) {
            Map<ColumnsValue,Row> index = new HashMap<ColumnsValue,Row>();
            for (int row = 0; row < getRowCount(); row++) {
                ColumnsValue key = columns.getValue(row);
                // Duplicate keys are caught only when assertions are enabled; otherwise a later
                // row replaces an earlier one with the same key.
                assert !index.containsKey(key) : "Index is not unique!";
                index.put(key, getRow(row));
            }
            uniqueIndexes.put(columns, index);
        }
        return uniqueIndexes.get(columns);
    }

    @Override
    public Map<ColumnsValue,List<Row>> getIndex(Columns columns) {
        if (!indexes.containsKey(columns)) {
            Map<ColumnsValue,List<Row>> index = new HashMap<ColumnsValue,List<Row>>();
            for (int row = 0; row < getRowCount(); row++) {
                ColumnsValue key = columns.getValue(row);
                // Rows are appended as the scan goes, so each list keeps table order.
                if (!index.containsKey(key)) {
                    index.put(key, new ArrayList<Row>());
                }
                index.get(key).add(getRow(row));
            }
            indexes.put(columns, index);
        }
        return indexes.get(columns);
    }
}
