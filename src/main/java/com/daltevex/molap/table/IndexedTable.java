package com.daltevex.molap.table;

import java.util.List;
import java.util.Map;

/**
 * A table that maps the values of a group of columns to its rows.
 */
public interface IndexedTable extends Table {

    /**
     * One row per value of the columns.
     */
    Map<ColumnsValue,Row> getUniqueIndex(Columns columns);

    /**
     * The rows of each value of the columns, in row order.
     */
    Map<ColumnsValue,List<Row>> getIndex(Columns columns);

}
