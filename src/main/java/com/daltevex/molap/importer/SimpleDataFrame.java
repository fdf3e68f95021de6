/*
 * Loads all of a DataFrameReader's data into memory as an Object[][] addressed by integer row
 * positions and string column names. The constructor reads column names and classes, then the
 * rows, then makes the names unique, builds both indexes and may convert column types with an
 * AutoConverter. Reads turn the column name into an array position through the column index and
 * use the row key directly as the array row. Consecutive equal values in a column are stored as
 * one shared object.
 */
package com.daltevex.molap.importer;

import com.daltevex.molap.dataframe.AbstractDataFrame;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.IntegerUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;
import com.daltevex.type.convert.AutoConverter;
import com.daltevex.type.convert.TypeConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SimpleDataFrame extends AbstractDataFrame<Integer, String, Object> {

    private DefaultUniqueIndex<String> columnIndex;
    private UniqueIndex<Integer> rowIndex;
    private Object[][] data;
    private Class[] columnClasses;



    public SimpleDataFrame(DataFrameReader reader, AutoConverter autoConverter) {

        // createMap returns null and internValue returns its input, so values are stored as read.
        Map<Object, Object> internMap = createMap();

        String[] columnNames = new String[reader.getColumnCount()];
        columnClasses = new Class[reader.getColumnCount()];
        for (int i = 0; i < reader.getColumnCount(); i++) {
            Object columnName = reader.getColumnName(i);
            if (columnName != null) {
                columnNames[i] = columnName.toString();
            } else {
                // A missing name stays null here and is later replaced by the column's position;
                // for example, column 2 is named "2".
                columnNames[i] = null;
            }
            columnClasses[i] = reader.getClass(i);
        }


        Object[] lastRow = null;
        // -1 means the reader does not know its row count, so rows are streamed into a list until
        // hasMoreRow is false.
        if (reader.getRowCount() == -1) {
            List<Object[]> keptRows = new ArrayList<Object[]>();
            while (reader.hasMoreRow()){
                reader.nextRow();
                // A row with no columns is skipped; a short row leaves its remaining cells null.
                if (reader.hasMoreColumn()) {
                    Object[] row = new Object[reader.getColumnCount()];
                    boolean anyNonNull = false;
                    for (int col = 0; col < reader.getColumnCount(); col++) {
                        if (reader.hasMoreColumn()) {
                            Object value = reader.nextColumn();
                            Object interned = internValue(internMap, value);
                            if (interned != null) {
                                row[col] = interned;
                                // lastRow is the previous kept row; an equal value is replaced by
                                // that row's object, so repeated values share one instance.
                                if (lastRow != null && lastRow[col] != null) {
                                    if (lastRow[col].equals(row[col])) {
                                        row[col] = lastRow[col];
                                    }
                                }
                                anyNonNull = true;
                            }
                        } else {
                            row[col] = null;
                        }
                    }
                    // Rows whose values are all null are dropped, so row keys count only kept
                    // rows: rows A, empty, B get keys 0 and 1.
                    if (anyNonNull) {
                        keptRows.add(row);
                        lastRow = row;
                    }
                }
            }
            data = new Object[keptRows.size()][];
            for (int i = 0; i < keptRows.size(); i++) {
                data[i] = keptRows.get(i);
            }
        } else {
            // With a known count, each cell is read without checking hasMoreColumn, all-null rows
            // are kept, and nextRow is called after a row's values rather than before.
            data = new Object[reader.getRowCount()][reader.getColumnCount()];
            for (int row = 0; row < reader.getRowCount(); row++) {
                for (int col = 0; col < reader.getColumnCount(); col++) {
                    Object value = reader.nextColumn();
                    if (row > 0 && data[row-1][col] != null && data[row-1][col].equals(value)) {
                        // Optimization: Only store a single occurrence of equal values
                        value = data[row-1][col];
                    }
                    data[row][col] = value;
                }
                reader.nextRow();
            }
        }


        String[] uniqueColumnNames = new String[columnNames.length];
        Set<String> usedNames = new HashSet<String>();
        for (int i = 0; i < columnNames.length; i++) {
            if (columnNames[i] != null) {
                String name = columnNames[i].intern();
                int counter = 0;
                // Make duplicate column names unique by appending a counter
                while (usedNames.contains(name)) {
                    name = columnNames[i] + "-" + counter++;
                }
                uniqueColumnNames[i] = name;
                usedNames.add(name);
            } else {
                uniqueColumnNames[i] = Integer.toString(i);
            }
        }

        columnIndex = new DefaultUniqueIndex<String>(uniqueColumnNames);

        // Keys are the positions 0 to data.length - 1, which getValueAt uses directly as array
        // rows.
        rowIndex = new IntegerUniqueIndex(0, data.length - 1);

        // Conversion runs only when a converter is given and the reader reports no class header.
        if (autoConverter != null && !reader.isHasClassHeader()) {
            convertColumns(autoConverter);
        }
    }

    /**
     *
     * @return  The map that is used for interning or {@code null} if interning should not be used
     */
    private HashMap<Object, Object> createMap() {
        return null;
    }

    private static Object internValue(Map<Object, Object> map, Object obj) {
        return obj;
    }

    @Override
    public DefaultUniqueIndex<String> getColumnIndex() {
        return columnIndex;
    }

    @Override
    public UniqueIndex<Integer> getRowIndex() {
        return rowIndex;
    }

    @Override
    public Class getRowClass(Integer rowKey) {
        return Object.class;
    }

    @Override
    public Class getColumnClass(String columnKey) {
        return columnClasses[getColumnIndex().getAddress(columnKey)];
    }

    @Override
    public Object getValueAt(Integer rowKey, String columnKey) {
        return data[rowKey][getColumnIndex().getAddress(columnKey)];
    }

    @Override
    public Series<String, ?> getRow(Integer rowKey) {
        return null;
    }

    @Override
    public DataFrame join(Series series, String[] columns) {
        return null;
    }

    private void convertColumns(AutoConverter autoConverter) {

        boolean anyChanged = false;
        for (int i = 0; i < getColumnCount(); i++) {

            final int column = i;
            // Each column is offered through a read view and a write-back target, and |= records
            // whether any column reported a change.
            anyChanged |= autoConverter.convert(new TypeConverter.Input() {
                @Override
                public Class getType() {
                    return getColumnClass(getColumnKey(column));
                }

                @Override
                public Object get(int row) {
                    return getValueAt(row, getColumnKey(column));
                }

                @Override
                public int size() {
                    return getRowCount();
                }
            }, new TypeConverter.Output() {
                @Override
                public void setType(Class c) {
                    // Writes go straight into columnClasses and data, so conversion replaces type
                    // and cells in place.
                    columnClasses[column] = c;
                }

                @Override
                public void set(int row, Object value) {
                    data[row][column] = value;
                }
            });

        }

        if (anyChanged) {
            // One event is sent after all columns, and only if some conversion reported a change.
            notifyDataFrameChanged(new DataFrameEvent(null, null, true));
        }

    }

}
