/*
 * Checks CSV export of a two-column frame. Fields holding commas, quotes or line breaks are quoted
 * with inner quotes doubled, a null name becomes an empty field, string arrays are joined with
 * ".", and numbers print in plain decimal form.
 */
package com.daltevex.molap.exporter;

import static com.daltevex.molap.dataframe.ComposedFramesTest.NAME;
import static org.junit.Assert.assertEquals;

import com.daltevex.molap.dataframe.ComposedFramesTest.Field;
import com.daltevex.molap.dataframe.ComposedFramesTest.Rec;
import com.daltevex.molap.dataframe.RowMajorDataFrame;

import java.io.IOException;

import org.junit.Test;

public class ExportTest {

    @Test
    public void exportCSV() throws IOException {
        RowMajorDataFrame<Rec, Field, Object> frame = new RowMajorDataFrame<Rec, Field, Object>(NAME,
                new Field("total, \"net\"", 1, Double.class));
        // 0.1 + 0.2 is exported as 0.3, 1e20 as its full 21 digits, and 0.1f as 0.1. The integers
        // 7 and 1 print without decimals even though the column class is Double.
        frame.addRow(new Rec("ann", 0.1 + 0.2));
        frame.addRow(new Rec("a\"b", 1e20));
        frame.addRow(new Rec(null, 7));
        frame.addRow(new Rec(new String[] {"x", "y"}, 0.1f));
        frame.addRow(new Rec("l1\nl2", null));
        frame.addRow(new Rec(new String[] {"a,b", "c"}, 1));

        assertEquals("name,\"total, \"\"net\"\"\"\n"
                + "ann,0.3\n"
                + "\"a\"\"b\",100000000000000000000\n"
                + ",7\n"
                + "x.y,0.1\n"
                + "\"l1\nl2\",\n"
                + "\"a,b.c\",1\n", DataFrameExporter.exportCSV(frame));
    }
}
