/*
 * Checks BinaryPageLabelSidecarReader against the bundled sample file and against files built by
 * SidecarBytes: header and edition versions, metadata strings, page counts, and position arrays
 * for each position width. In these cases a bad header or edition version shows up as false from
 * the support checks, while bad position data raises an IOException only when positions are read.
 * SidecarBytes.write always uses the same file name in the temporary directory, so each reader is
 * queried before the next write replaces its file.
 */
package com.amazon.kedu.pagesidecar;

import static com.amazon.kedu.pagesidecar.SidecarBytes.edition;
import static com.amazon.kedu.pagesidecar.SidecarBytes.sidecar;
import static com.amazon.kedu.pagesidecar.SidecarBytes.write;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BinaryPageLabelSidecarReaderTest {

    @TempDir
    Path dir;

    @Test
    void readsTheSampleSidecar() throws IOException {
        BinaryPageLabelSidecarReader reader = new BinaryPageLabelSidecarReader(
                new File("samples/sample.sidecar"));
        assertTrue(reader.isFileFormatSupported());
        assertEquals(1, reader.getHeaderFileFormatVersion());
        assertEquals("{\"title\":\"Sample book\"}", reader.getHeaderMetadata());
        assertEquals(1, reader.getEditionCount());
        assertEquals(1, reader.getEditionFileFormatVersion(0));
        assertTrue(reader.isEditionSupported(0));
        assertEquals(9, reader.getTotalPageCount(0));
        assertEquals("{\"pageMap\":\"(1,r,1),(4,i),(5,a,1),(8,c,A-1|A-2)\"}",
                reader.getEditionMetadata(0));
        // Ten entries for nine pages: index 0 holds 0, so ordinal page n reads its position at
        // index n.
        assertArrayEquals(new int[] {0, 128, 1520, 3104, 4480, 6012, 7650, 9300, 10876, 12410},
                reader.getOrdinalPagePositions(0));
        // Only edition 0 exists, so index 1 is out of bounds.
        assertThrows(IndexOutOfBoundsException.class, () -> reader.getTotalPageCount(1));
        assertTrue(reader.isOpen());
        reader.close();
        assertFalse(reader.isOpen());
    }

    @Test
    void rejectsUnsupportedHeaderAndEdition() throws IOException {
        assertFalse(new BinaryPageLabelSidecarReader(write(dir, sidecar(2, "")))
                .isFileFormatSupported());

        // With no editions the header ends in its metadata bytes, so cutting 3 bytes truncates the
        // metadata; the reader reports this as unsupported rather than throwing.
        byte[] full = sidecar(1, "{\"title\":\"truncated\"}");
        assertFalse(new BinaryPageLabelSidecarReader(
                write(dir, Arrays.copyOf(full, full.length - 3))).isFileFormatSupported());

        BinaryPageLabelSidecarReader reader = new BinaryPageLabelSidecarReader(
                write(dir, sidecar(1, "", edition(2, "{}", 16, 1))));
        assertTrue(reader.isFileFormatSupported());
        assertEquals(2, reader.getEditionFileFormatVersion(0));
        assertFalse(reader.isEditionSupported(0));
    }

    @Test
    void readsEveryPositionWidthAcrossEditions() throws IOException {
        // Each edition uses one width in bits, with its largest value near the top of what that
        // width holds: 200 in 8, 65000 in 16, 16000000 in 24, Integer.MAX_VALUE in 32.
        BinaryPageLabelSidecarReader reader = new BinaryPageLabelSidecarReader(write(dir, sidecar(1, "",
                edition(1, "{}", 8, 5, 200),
                edition(1, "{}", 16, 300, 65000),
                edition(1, "{}", 24, 70000, 16000000),
                edition(1, "{}", 32, 1, Integer.MAX_VALUE))));
        assertEquals(4, reader.getEditionCount());
        assertArrayEquals(new int[] {0, 5, 200}, reader.getOrdinalPagePositions(0));
        assertArrayEquals(new int[] {0, 300, 65000}, reader.getOrdinalPagePositions(1));
        assertArrayEquals(new int[] {0, 70000, 16000000}, reader.getOrdinalPagePositions(2));
        assertArrayEquals(new int[] {0, 1, Integer.MAX_VALUE}, reader.getOrdinalPagePositions(3));
        // Reading edition 0 again after the others must give the same array, so results do not
        // depend on the order of reads.
        assertArrayEquals(new int[] {0, 5, 200}, reader.getOrdinalPagePositions(0));
    }

    @Test
    void rejectsPositionsAboveIntegerMaxValueOrPastTheEnd() throws IOException {
        BinaryPageLabelSidecarReader reader = new BinaryPageLabelSidecarReader(
                write(dir, sidecar(1, "", edition(1, "{}", 32, 0x80000000L))));
        IOException e = assertThrows(IOException.class, () -> reader.getOrdinalPagePositions(0));
        assertEquals("Unsupported pagination position 2147483648 exceeding the maximum in-memory position 2147483647",
                e.getMessage());

        byte[] full = sidecar(1, "", edition(1, "{}", 16, 300, 65000));
        BinaryPageLabelSidecarReader truncated = new BinaryPageLabelSidecarReader(
                write(dir, Arrays.copyOf(full, full.length - 1)));
        assertThrows(EOFException.class, () -> truncated.getOrdinalPagePositions(0));
    }
}
