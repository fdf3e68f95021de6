/*
 * Appends a data frame as delimited text to a StringBuilder owned by the caller. The exporter
 * calls writeColumnName or writeCell for each column, nextColumn to add a delimiter only when more
 * columns follow, and nextRow to end each line. Text containing the delimiter, a double quote or a
 * newline is enclosed in quotes with inner quotes doubled, and numbers are formatted by
 * numberToString.
 */
package com.daltevex.molap.exporter;

import com.daltevex.molap.dataframe.DataFrame;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class DelimitedDataFrameWriter implements DataFrameWriter {

    private final StringBuilder builder;

    private int columnCount;

    private String delimiter;

    private String rowSeparator;

    /**
     * The number of rows that have been written
     */
    private int rowCount = 0;

    /**
     * The number of columns in the current row that have been written
     */
    private int columnIndex = 0;


    public DelimitedDataFrameWriter(StringBuilder builder, int columnCount, String delimiter, String rowSeparator) {
        this.builder = builder;
        this.columnCount = columnCount;
        this.delimiter = delimiter;
        this.rowSeparator = rowSeparator;
    }

    @Override
    public void writeColumnName(String columnName, boolean hasNextColumn) throws IOException {
        if (columnName != null) {
            // With a comma delimiter, a,b becomes "a,b" and say "hi" becomes "say ""hi""";
            // replaceAll takes a regular expression, but a lone quote matches literally.
            if (columnName.contains(delimiter) || columnName.contains("\"") || columnName.contains("\n")) {
                // escape each occurrence of a double quote with two double quotes ("")
                columnName = "\"" + columnName.replaceAll("\"", "\"\"") + "\"";
            }
            builder.append(columnName);
        }
        // Column names advance the column themselves, and a null name still advances, leaving an
        // empty field.
        nextColumn(hasNextColumn);
    }

    @Override
    public void writeType(Class clazz, boolean hasMoreColumn) throws IOException {
        // Nothing to do for delimited writer
    }

    @Override
    public void writeCell(Object value, DataFrame frame, Object rowKey, Object columnKey) throws IOException {
        // A null value writes nothing, leaving an empty field; the delimiter comes from the
        // exporter's separate nextColumn call.
        if (value != null) {
            String valueString;

            // Elements are joined with ".", e.g. {"a","b"} becomes a.b. A null element is appended
            // as the text null. The joined text is quoted like any other.
            if (value instanceof String[]) {
                String[] stringArray = (String[]) value;
                valueString = new String();
                for (int i = 0; i < stringArray.length; i++) {
                    valueString += stringArray[i];
                    if (i < stringArray.length - 1) {
                        valueString += ".";
                    }
                }
            } else {
                if (value instanceof Number) {
                    valueString = numberToString((Number) value);
                } else {
                    valueString = value.toString();
                }
            }
            if (valueString.contains(delimiter) || valueString.contains("\"") || valueString.contains("\n")) {
                // escape each occurrence of a double quote with two double quotes ("")
                valueString = "\"" + valueString.replaceAll("\"", "\"\"") + "\"";
            }
            builder.append(valueString);
        }
    }

    public static String numberToString(Number number) {
        if (number == null) {
            return "";
        } else if (number instanceof Double) {
            double d = number.doubleValue();
            // Rounds to 15 significant digits: 0.1 becomes 0.100000000000000 and is stripped to
            // 0.1, while 100.0 strips to 1E+2 and toPlainString prints 100. NaN or infinity makes
            // the BigDecimal constructor throw NumberFormatException, which the exporter catches
            // per cell.
            BigDecimal bigDecimal = new BigDecimal(d, new MathContext(15, RoundingMode.HALF_EVEN));
            return bigDecimal.stripTrailingZeros().toPlainString();
        } else if (number instanceof Float) {
            float f = number.floatValue();
            // Six significant digits, so 0.1f, stored as 0.100000001..., prints 0.1.
            BigDecimal bigDecimal = new BigDecimal(f, new MathContext(6, RoundingMode.HALF_EVEN));
            return bigDecimal.stripTrailingZeros().toPlainString();
        } else if (number instanceof Long) {
            return Long.toString(number.longValue());
        } else if (number instanceof Integer) {
            return Integer.toString(number.intValue());
        } else if (number instanceof Byte) {
            return Byte.toString(number.byteValue());
        } else if (number instanceof Short) {
            return Short.toString(number.shortValue());
        } else if (number instanceof BigDecimal) {
            // toPlainString avoids exponent notation such as 1E+3.
            return ((BigDecimal)number).toPlainString();
        } else {
            return number.toString();
        }
    }

    @Override
    public void nextColumn(boolean hasMoreColumn) throws IOException {
        columnIndex++;
        if (hasMoreColumn) {
            builder.append(delimiter);
        }
    }

    @Override
    public void nextRow() throws IOException {
        // Resets the per-row counter; the separator is appended after each row, including the
        // last.
        columnIndex = 0;
        rowCount++;
        builder.append(rowSeparator);
    }

    @Override
    public void close() throws IOException {

    }
}
