package com.daltevex.molap.aggregates.cube;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class BannerTest {

    @Test
    public void banner() {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush pushes each print into the buffer; the finally restores System.out even if
        // main throws.
        System.setOut(new PrintStream(bytes, true));
        try {
            InMemoryCube.main(new String[0]);
        } finally {
            System.setOut(out);
        }

        String banner = bytes.toString();
        assertTrue(banner, banner.contains("\r\nMOLAP v. 1.0\r\n"));
        assertTrue(banner, banner.contains("\r\nCopyright (c) 2026 Example Software Ltd. All rights reserved.\r\n"));
    }
}
