/*
 * Tests the table layer on a small array-backed table. It covers derived columns built by
 * arithmetic on columns or constants, and lookup columns that fetch a value from another table by
 * matching key columns. It also covers indexes from column values to rows, and printing as
 * fixed-width text or HTML. A ColumnsTable appends derived columns after the source columns, so
 * they are read through the same row and column positions.
 */
package com.daltevex.molap.table;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ColumnTablesTest {

    /** A caller's table. */
    private static class ArrayTable extends AbstractIndexedTable {
        /**
         * The names array gives the column count and names, and each inner array of rows is one
         * row indexed by column.
         */
        private final String[] names;
        private final Object[][] rows;

        ArrayTable(String[] names, Object[][] rows) {
            this.names = names;
            this.rows = rows;
        }

        @Override
        public int getRowCount() {
            return rows.length;
        }

        @Override
        public int getColumnCount() {
            return names.length;
        }

        @Override
        public String getColumnName(int column) {
            return names[column];
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return Object.class;
        }

        @Override
        public Object getValueAt(int row, int column) {
            return rows[row][column];
        }
    }

    /**
     * Row 1 has a null price for the derived columns to meet, and shop "a" repeats, so shop alone
     * cannot be a unique index.
     */
    private static ArrayTable sales() {
        return new ArrayTable(new String[]{"shop", "units", "price"},
                new Object[][]{{"a", 2, 1.5}, {"b", 4, null}, {"a", 3, 2.0}});
    }

    /**
     * Prints into memory and turns CRLF into LF, so the expected text matches whatever line
     * separator the platform uses.
     */
    private static String print(AbstractTable table, String title, boolean html) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        table.print(new PrintStream(bytes, true), title, html);
        return bytes.toString().replace("\r\n", "\n");
    }

    @Test
    public void columnTables() {
        ArrayTable table = sales();
        Column units = table.findColumn("units");
        Column price = table.findColumn("price");
        ArrayTable shops = new ArrayTable(new String[]{"id", "city"}, new Object[][]{{"b", "Bern"}, {"a", "Aarau"}});

        // The added columns follow the three source columns, at positions 3, 4 and 5.
        ColumnsTable columns = new ColumnsTable(table);
        // For each row of table, the lookup finds the shops row whose id equals that row's shop
        // and returns its city.
        columns.addColumns(units.multiply(price), units.add(1),
                new LookupColumn(new Columns(shops.getColumn(0)), new Columns(table.getColumn(0)), shops.getColumn(1)));

        assertEquals(6, columns.getColumnCount());
        assertEquals("units*price", columns.getColumnName(3));
        // 2*1.5=3.0, a null price gives null, and 3*2.0=6.0.
        assertEquals(3.0, columns.getValueAt(0, 3));
        assertNull(columns.getValueAt(1, 3));
        assertEquals(6.0, columns.getValueAt(2, 3));
        // 4+1 comes back as the double 5.0.
        assertEquals(5.0, columns.getValueAt(1, 4));
        assertEquals("city", columns.getColumnName(5));
        assertEquals("Aarau", columns.getValueAt(2, 5));
        assertEquals("Bern", columns.getValueAt(1, 5));

        // A unique index maps each units value to its Row, so 3 leads to row 2.
        Map<ColumnsValue, Row> byUnits = table.getUniqueIndex(new Columns(units));
        assertEquals(2, byUnits.get(new ColumnsValue(3)).getRow());
        // A plain index lists the rows for each value in row order: shop a has rows 0 and 2.
        Map<ColumnsValue, java.util.List<Row>> byShop = table.getIndex(new Columns(table.findColumn("shop")));
        assertEquals(Arrays.asList(table.getRow(0), table.getRow(2)), byShop.get(new ColumnsValue("a")));

        // A title line comes first, then the header. Each cell is right-aligned in a 20-character
        // field, and a null prints as n.a.
        assertEquals("T\n"
                + "                shop               units               price         units*price           units+1.0                city\n"
                + "                   a                   2                 1.5                 3.0                 3.0               Aarau\n"
                + "                   b                   4                n.a.                n.a.                 5.0                Bern\n"
                + "                   a                   3                 2.0                 6.0                 4.0               Aarau\n",
                print(columns, "T", false));
    }

    @Test
    public void arithmeticOnMissingValuesAndZero() {
        // x holds a double, a non-numeric string and a null, and y holds a zero.
        ArrayTable table = new ArrayTable(new String[]{"x", "y"}, new Object[][]{{8.0, 0}, {"n/a", 2}, {null, 4}});
        Column x = table.getColumn(0);
        Column y = table.getColumn(1);

        // 8.0/0 follows Java double division and gives infinity rather than null.
        assertEquals(Double.POSITIVE_INFINITY, x.divide(y).getValueAt(0));
        // y-x at row 0 is 0-8.0.
        assertEquals(-8.0, y.substract(x).getValueAt(0));
        assertEquals(16.0, y.pow(2).getValueAt(2));
        // The exponent may itself be a column: y+2 is 2 at row 0, so 8^2=64.
        assertEquals(64.0, x.pow(y.add(2)).getValueAt(0));
        assertEquals(-2.0, y.subtract(2).getValueAt(0));
        // A non-numeric string or a null on either side gives null.
        assertNull(x.add(y).getValueAt(1));
        assertNull(x.divide(2).getValueAt(2));
        assertEquals("pow(x,y+2.0)", x.pow(y.add(2)).getName());
        // A derived column hands out the table's own Row objects.
        assertEquals(table.getRow(1), x.multiply(y).getRow(1));
    }

    @Test
    public void indexesAndLookups() {
        ArrayTable table = sales();
        Columns shopAndUnits = new Columns(table.getColumn(0), table.getColumn(1));

        // a second, equal group of columns finds the cached index
        assertTrue(table.getIndex(shopAndUnits) == table.getIndex(new Columns(table.findColumn("shop"), table.findColumn("units"))));
        // Two-column keys match on both values: (b, 4) is row 1, and (b, 2) has no row.
        assertEquals(table.getRow(1), table.getUniqueIndex(shopAndUnits).get(new ColumnsValue("b", 4)));
        assertNull(table.getUniqueIndex(shopAndUnits).get(new ColumnsValue("b", 2)));

        // two-column lookup: a probe without a key row gives null
        ArrayTable targets = new ArrayTable(new String[]{"shop", "units", "goal"}, new Object[][]{{"a", 3, "met"}});
        LookupColumn goal = new LookupColumn(new Columns(targets.getColumn(0), targets.getColumn(1)), shopAndUnits,
                targets.getColumn(2));
        // The lookup has one value per probe row (table's 3), not per target row.
        assertEquals(3, goal.getRowCount());
        // Row 2 is (a, 3) and finds "met", while row 0 is (a, 2) and has no match.
        assertEquals("met", goal.getValueAt(2));
        assertNull(goal.getValueAt(0));

        // A unique index over a column with a repeated value fails with an AssertionError carrying
        // this message.
        try {
            table.getUniqueIndex(new Columns(table.getColumn(0)));
            fail("shop repeats a value");
        } catch (AssertionError expected) {
            assertEquals("Index is not unique!", expected.getMessage());
        }
    }

    @Test
    public void printHtmlAndLongValues() {
        // A null column name prints as n.a., and a 25-character value overflows the 20-character
        // field.
        ArrayTable table = new ArrayTable(new String[]{"name", null}, new Object[][]{{"abcdefghijklmnopqrstuvwxy", 7}, {"s", null}});

        // A null title prints no title line, and the long value is cut to 16 characters plus "..."
        // to fit the field.
        assertEquals("                name                n.a.\n"
                + " abcdefghijklmnop...                   7\n"
                + "                   s                n.a.\n", print(table, null, false));
        // HTML shows the title as the caption and keeps the full long value. Numbers get
        // align="right", while text and n.a. cells do not.
        assertEquals("<table style=\"width: auto; border-collapse: separate;\">\n<caption>C</caption>\n<tbody>\n"
                + "<tr>\n<th>name</th>\n<th>n.a.</th>\n</tr>\n"
                + "<tr>\n<td>abcdefghijklmnopqrstuvwxy</td>\n<td align=\"right\">7</td>\n</tr>\n"
                + "<tr>\n<td>s</td>\n<td>n.a.</td>\n</tr>\n</tbody>\n</table>\n", print(table, "C", true));
    }
}
