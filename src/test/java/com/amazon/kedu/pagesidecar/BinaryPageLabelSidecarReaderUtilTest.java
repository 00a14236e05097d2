/*
 * Runs BinaryPageLabelSidecarReaderUtil.main with standard output captured and checks the printed
 * report: header and edition facts, pagination facts from the page map, each sequence, and one
 * line per ordinal page with its position and label. It also checks the messages for no arguments,
 * a missing file, and an edition whose metadata lacks a pageMap.
 */
package com.amazon.kedu.pagesidecar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BinaryPageLabelSidecarReaderUtilTest {

    /**
     * Swaps System.out for an in-memory stream and restores it in finally, so a throwing main
     * cannot leave later tests printing into the buffer; returns everything main printed.
     */
    private static String run(String... args) {
        PrintStream original = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            BinaryPageLabelSidecarReaderUtil.main(args);
        } finally {
            System.setOut(original);
        }
        return printed.toString();
    }

    @Test
    void printsTheSampleSidecar() {
        String out = run("samples/sample.sidecar");
        assertTrue(out.contains("Header Version: 1\nHeader Metadata: {\"title\":\"Sample book\"}\nNumber of Editions: 1\n"), out);
        assertTrue(out.contains("Page Count: 9\nPage Map: {\"pageMap\":\"(1,r,1),(4,i),(5,a,1),(8,c,A-1|A-2)\"}\n"), out);
        assertTrue(out.contains("Arabic Only?: false\nLargest Page Label: 3\nNum Sequences: 4\n"), out);
        // The custom sequence on pages 8-9 is printed with start 1, end 2 and first page label 1,
        // not with its label text.
        assertTrue(out.contains("Sequence -- start: 1, end: 2 Custom\n"
                + "   first ordinal page: 8, first page label: 1\n"), out);
        // These positions leave out the sample's leading 0, so page n reads index n - 1.
        int[] positions = {128, 1520, 3104, 4480, 6012, 7650, 9300, 10876, 12410};
        String[] labels = {"i", "ii", "iii", "", "1", "2", "3", "A-1", "A-2"};
        for (int page = 1; page <= labels.length; page++) {
            assertTrue(out.contains("ordinal page: " + page + ", position: " + positions[page - 1]
                    + ", page label: \"" + labels[page - 1] + "\"\n"), out);
        }
    }

    @Test
    void reportsUsageMissingFileAndMissingPageMap(@TempDir Path dir) throws Exception {
        assertEquals("Usage: java BinaryPageLabelSidecarDisplayer <sidecarFileSource>\n", run());
        String missing = new File(dir.toFile(), "missing.sidecar").getPath();
        // The missing-file message has no trailing newline, so the whole output must match
        // exactly.
        assertEquals("File not found: " + missing, run(missing));
        // The edition metadata is valid JSON but has no pageMap key, so the output must end with
        // the message checked below.
        File noPageMap = SidecarBytes.write(dir, SidecarBytes.sidecar(1, "",
                SidecarBytes.edition(1, "{\"title\":\"x\"}", 16, 10)));
        assertTrue(run(noPageMap.getPath()).endsWith(
                "Page number sidecar edition doesn't contain appropriate metadata (missing pageMap).\n"));
    }
}
