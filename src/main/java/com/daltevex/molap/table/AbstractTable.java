/*
 * Gives tables column lookup, row access and printing, built on the count, name and value
 * accessors that subclasses supply. Columns and rows are returned as new wrapper objects on each
 * call, each holding the table and a position. print writes either fixed-width plain text or an
 * HTML table, showing "n.a." for null names and values.
 */
package com.daltevex.molap.table;

import com.daltevex.molap.aggregates.cube.FlyweightSet;

import java.io.PrintStream;

public abstract class AbstractTable implements Table {
    private final static FlyweightSet<TableColumn> tableColumnSet = null;
    private final static FlyweightSet<Row> rowSet = null;

    // Accessing columns
    
    public TableColumn getColumn(int index) {
        return new TableColumn(this, index);
    }

    /**
     * A linear scan that takes the first column with an equal name; columnName must be non-null,
     * since equals is called on it.
     */
    public TableColumn findColumn(String columnName) {
        int columnIndex = -1;
        for (int c = 0; c < getColumnCount(); c++) {
            if (columnName.equals(getColumnName(c))) {
                columnIndex = c;
                break;
            }
        }
        assert (columnIndex >= 0) : "Could not find column named " + columnName;

        return getColumn(columnIndex);
    }

    
    // Accessing rows

    public Row getRow(int row) {
        return new Row(this, row);
    }
    
    // Printing and pretty printing

    public void print(PrintStream stream, String title, boolean asHTML) {
        if (!asHTML) {
            if (title != null) {
                stream.println(title);
            }

            // Each cell is right-aligned in 20 characters and cut to 19, so at least one space
            // separates adjacent columns.
            final int columnCount = getColumnCount();
            for (int column = 0; column<columnCount; column++) {
                final String columnName = getColumnName(column);
                final String columnNameOrNA = columnName != null ? columnName : "n.a.";
                stream.printf("%20s", truncate(columnNameOrNA, 19));
            }
            stream.println();
            for (int row = 0; row < getRowCount(); row++) {
                for (int column = 0; column<columnCount; column++) {
                    final Object value = getValueAt(row, column);
                    final String valueOrNA = value != null ? value.toString() : "n.a.";
                    stream.printf("%20s", truncate(valueOrNA, 19));
                }
                stream.println();
            }
        } else {
            stream.println("<table style=\"width: auto; border-collapse: separate;\">");
            if (title != null) {
                stream.println("<caption>" + title + "</caption>");
            }
            stream.println("<tbody>");
            stream.println("<tr>");
            final int columnCount = getColumnCount();
            for (int column = 0; column<columnCount; column++) {
                final String columnName = getColumnName(column);
                final String columnNameOrNA = columnName != null ? columnName : "n.a.";
                stream.print("<th>");
                stream.print(columnNameOrNA);
                stream.println("</th>");
            }
            stream.println("</tr>");
            for (int row = 0; row < getRowCount(); row++) {
                stream.println("<tr>");
                for (int column = 0; column<columnCount; column++) {
                    final Object value = getValueAt(row, column);
                    final String valueOrNA = value != null ? value.toString() : "n.a.";
                    // Only numeric cells get right alignment; other cells keep the table's default
                    // alignment.
                    if (value instanceof Number) {
                        stream.print("<td align=\"right\">");
                    } else {
                        stream.print("<td>");
                    }
                    stream.print(valueOrNA);
                    stream.println("</td>");
                }
                stream.println("</tr>");
            }
            stream.println("</tbody>");
            stream.println("</table>");
        }
    }

    /**
     * Text longer than length keeps its first length minus 3 characters plus "...", so the result
     * is exactly length long: a 25-character name cut to 19 becomes its first 16 characters
     * followed by "...".
     */
    private static String truncate(String string, int length) {
        if (string == null) {
            return null;
        } else if (string.length() <= length) {
            return string;
        } else {
            return string.substring(0, length - 3) + "...";
        }
    }
}
