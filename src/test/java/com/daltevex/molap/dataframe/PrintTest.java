/*
 * Checks three ways a two-row frame prints: to System.out with default formatting, to a given
 * stream under a title as plain text, and as an HTML table. Each result is compared after the
 * platform line separator is replaced by "\n".
 */
package com.daltevex.molap.dataframe;

import static com.daltevex.molap.dataframe.ComposedFramesTest.AGE;
import static com.daltevex.molap.dataframe.ComposedFramesTest.NAME;
import static org.junit.Assert.assertEquals;

import com.daltevex.molap.dataframe.ComposedFramesTest.Field;
import com.daltevex.molap.dataframe.ComposedFramesTest.Rec;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;

import org.junit.Test;

public class PrintTest {

    private static RowMajorDataFrame<Rec, Field, Object> frame() {
        RowMajorDataFrame<Rec, Field, Object> frame = new RowMajorDataFrame<Rec, Field, Object>(NAME, AGE);
        frame.addRow(new Rec("abcdefghijklmnopqrstuvwxyz", 1234.5678));
        frame.addRow(new Rec("bob", null));
        return frame;
    }

    /**
     * Builds one expected text line by right-aligning each cell in a 20-character field, so "bob"
     * becomes 17 spaces followed by "bob".
     */
    private static String line(String... cells) {
        StringBuilder builder = new StringBuilder();
        for (String cell : cells) {
            builder.append(String.format("%20s", cell));
        }
        return builder.append('\n').toString();
    }

    @Test
    public void print() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = System.out;
        Locale locale = Locale.getDefault();
        try {
            // System.out and the default locale are swapped here and restored in finally, so a
            // failed print changes neither for later tests. The US locale fixes the grouping in
            // "1,234.568".
            System.setOut(new PrintStream(bytes, true));
            Locale.setDefault(Locale.US);
            frame().print();
        } finally {
            System.setOut(out);
            Locale.setDefault(locale);
        }
        // Default printing adds a row of column classes. It cuts the 26-letter name to 16 letters
        // plus "...", rounds 1234.5678 to three decimals with grouping, and shows null as
        // "(null)".
        assertEquals(line("name", "age") + line("String", "Integer") + line("abcdefghijklmnop...", "1,234.568")
                + line("bob", "(null)"), bytes.toString().replace(System.lineSeparator(), "\n"));

        bytes.reset();
        frame().print(new PrintStream(bytes, true), "People", false);
        // With false there is no class row, the number is written as is and null shows as "n.a.".
        // The long name is still cut.
        assertEquals("People\n" + line("name", "age") + line("abcdefghijklmnop...", "1234.5678") + line("bob", "n.a."),
                bytes.toString().replace(System.lineSeparator(), "\n"));

        bytes.reset();
        frame().print(new PrintStream(bytes, true), "People", true);
        // The HTML form keeps the full name, right-aligns the number cell and writes null as
        // "n.a.".
        assertEquals("<table style=\"width: auto; border-collapse: separate;\">\n<caption>People</caption>\n<tbody>\n"
                + "<tr>\n<th>name</th>\n<th>age</th>\n</tr>\n"
                + "<tr>\n<td>abcdefghijklmnopqrstuvwxyz</td>\n<td align=\"right\">1234.5678</td>\n</tr>\n"
                + "<tr>\n<td>bob</td>\n<td>n.a.</td>\n</tr>\n</tbody>\n</table>\n",
                bytes.toString().replace(System.lineSeparator(), "\n"));
    }
}
