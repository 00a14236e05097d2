/*
 * Builds sidecar bytes in memory with DataOutputStream, so every multi-byte field is big-endian.
 * edition builds one edition block, sidecar puts the blocks behind a header whose offset table
 * points at them, and write stores the result as a file for the reader.
 */
package com.amazon.kedu.pagesidecar;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Test helper that writes sidecar bytes in the format
 * {@link BinaryPageLabelSidecarReader} reads.
 */
final class SidecarBytes {

    private SidecarBytes() {
    }

    /**
     * An edition block holds version, metadata length, position count and width, each as a 16-bit
     * short, then the UTF-8 metadata, then each position in width / 8 bytes; width is in bits.
     */
    static byte[] edition(int version, String metadata, int width,
            long... positions) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        byte[] metadataBytes = metadata.getBytes(StandardCharsets.UTF_8);
        out.writeShort(version);
        out.writeShort(metadataBytes.length);
        out.writeShort(positions.length);
        out.writeShort(width);
        out.write(metadataBytes);
        for (long position : positions) {
            // Writes the high byte first, and write(int) keeps only the low 8 bits of each shifted
            // value, so 70000 at width 24 becomes 0x01, 0x11, 0x70.
            for (int shift = width - 8; shift >= 0; shift -= 8) {
                out.write((int) (position >>> shift));
            }
        }
        return bytes.toByteArray();
    }

    static byte[] sidecar(int headerVersion, String headerMetadata,
            byte[]... editions) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        byte[] metadataBytes = headerMetadata.getBytes(StandardCharsets.UTF_8);
        out.writeShort(headerVersion);
        out.writeShort(editions.length);
        // Offsets count from the start of the file: a 2-byte version, a 2-byte count, 4 bytes per
        // offset, a 4-byte metadata length, then the metadata. One edition with empty metadata
        // gives a first offset of 12.
        int offset = 8 + 4 * editions.length + metadataBytes.length;
        for (byte[] edition : editions) {
            out.writeInt(offset);
            offset += edition.length;
        }
        out.writeInt(metadataBytes.length);
        out.write(metadataBytes);
        for (byte[] edition : editions) {
            out.write(edition);
        }
        return bytes.toByteArray();
    }

    /**
     * Always uses the same file name, replacing any earlier file in that directory.
     */
    static File write(Path dir, byte[] bytes) throws IOException {
        return Files.write(dir.resolve("test.sidecar"), bytes).toFile();
    }
}
