/*
 * Renders a whole DataFrame as text by driving a DataFrameWriter: a header row of column names,
 * then each row's cells in column order, then close. exportCSV uses a comma and "\n" and returns
 * the filled buffer.
 */
package com.daltevex.molap.exporter;

import com.daltevex.molap.dataframe.DataFrame;

import java.io.IOException;

public class DataFrameExporter {

    public static String exportCSV(DataFrame frame) throws IOException {
        return exportDelimited(frame, ",");
    }

    protected static String exportDelimited(DataFrame frame, String delimiter) throws IOException {
        String lineSeparator = "\n";
        StringBuilder buffer = new StringBuilder();
        DataFrameWriter writer = new DelimitedDataFrameWriter(buffer, frame.getColumnCount(), delimiter, lineSeparator);
        export(frame, writer);
        return buffer.toString();
    }

    protected static void export(DataFrame frame, DataFrameWriter writer) throws IOException {
        // Write Column Names
        for (int c = 0; c < frame.getColumnCount(); c++) {
            // The flag is false only for the last column, so three columns give true, true, false
            // and no trailing delimiter.
            writer.writeColumnName(frame.getColumnName(frame.getColumnKey(c)), c < frame.getColumnCount() - 1);
        }
        writer.nextRow();
        for (int r = 0; r < frame.getRowCount(); r++) {
            for (int c = 0; c < frame.getColumnCount(); c++) {
                // A failing cell is printed and left empty, and the finally block still advances
                // the column so later cells keep their place.
                try {
                    Object rowKey = frame.getRowKey(r);
                    Object columnKey = frame.getColumnKey(c);
                    writer.writeCell(frame.getValueAt(rowKey, columnKey), frame, rowKey, columnKey);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    writer.nextColumn(c < frame.getColumnCount() - 1);
                }
            }
            writer.nextRow();
        }
        writer.close();
    }
}
