package com.amazon.kedu.pagesidecar;

import com.amazon.kedu.util.BufferedRandomAccessFile;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidObjectException;

/**
 * Java file reader for the page number sidecar file format version 1.
 * <p>
 * Reading the sidecar file is kept separate from interpreting page number
 * sequences and individual page labels.
 */
public class BinaryPageLabelSidecarReader {

    /**
     * The charset for metadata that is UTF-8 encoded.
     */
    private static final String METADATA_CHARSET = "UTF-8";

    /**
     * The size of the buffer to use for sequential reads of the file.
     */
    private static final int BUFFER_SIZE = 4096;

    /**
     * The version of the header section that is supported by this reader.
     */
    private static final int SUPPORTED_HEADER_VERSION = 1;

    /**
     * The version of the edition section headers that are supported by this
     * reader.
     */
    private static final int SUPPORTED_EDITION_VERSION = 1;

    /**
     * The largest page position width that this reader supports.
     */
    private static final int MAX_SUPPORTED_POSITION_WIDTH = 32;

    /**
     * The maximum supported position for an individual page number. This
     * restriction is required to be stored in a 4-byte integer in memory.
     */
    private static final int MAX_SUPPORTED_POSITION = Integer.MAX_VALUE;

    /**
     * The read only mode for creating a random access file.
     */
    private static final String READ_ONLY_MODE = "r";

    /**
     * The contents of the sidecar file.
     */
    private BufferedRandomAccessFile input;

    // Fields below used to cache specific properties of the sidecar file.

    /**
     * Flag indicating whether the file header section was properly parsed and
     * successfully validated so that metadata (e.g. header metadata, number of
     * editions, etc) can be read directly from the local cache rather than
     * re-read from the file and re-validated.
     */
    private volatile boolean isFileHeaderCached = false;

    /**
     * The file format version for this sidecar file. This field is initialized
     * correctly if {@code isFileHeaderCached} or if a request for the header
     * format version number is called.
     * <p>
     * An IOException may be thrown from reading the first two bytes of the
     * file resulting in an unknown version. It is up to the client to
     * determine how to proceed with accessing the sidecar in that situation.
     */
    private int headerVersion;

    /**
     * The metadata associated with the entire sidecar file. This value only
     * applies to the whole sidecar since the metadata in each edition section
     * applies only to that edition of pagination of the source.
     */
    private String headerMetadata;

    /**
     * The number of editions encoded in this sidecar file.
     */
    private int editionCount;

    /**
     * For each edition stored in this sidecar file, the offset identifying
     * where in the buffered stream to find the corresponding edition header
     * field.
     */
    private int[] editionOffsets;

    /**
     * For each edition stored in this sidecar file, the offset identifying
     * where in the buffered stream to find the pagination position section of
     * the corresponding edition.
     */
    private int[] pagePositionOffsets;

    /**
     * Flag indicating whether an edition header section was properly parsed
     * and successfully validated for each edition in the
     * pagination-position sidecar container.
     */
    private volatile boolean isEditionHeaderCached[];

    /**
     * The file format versions for each edition section stored in this
     * sidecar file.
     */
    private int[] editionVersions;

    /**
     * The number of bits that are used to represent positions for each of the
     * editions stored in this sidecar file.
     */
    private int[] positionWidthByEdition;

    /**
     * The metadata associated with each edition stored in this sidecar file.
     */
    private String[] metadataByEdition;

    /**
     * The total page count for each edition stored in this sidecar file.
     */
    private int[] totalPagesByEdition;

    /**
     * The cached edition whose page positions are cached in
     * {@code pagePositionsForCachedEdition} in local memory.
     */
    private volatile int cachedEdition = -1;

    /**
     * The page positions for the {@code cachedEdition} only stored in this
     * reader. The positions are stored in an integer array where each index
     * is the ordinal page number of the page and the value is the zero-based
     * position. The array is of length {@code totalPageCount+1} where the
     * first position is {@code 0} for the 0th ordinal page.
     */
    private int[] pagePositionsForCachedEdition;

    /**
     * Constructs a new sidecar reader that accesses the sidecar stored in
     * {@code sidecarFile}.
     * <p>
     * The reader must be closed after all operations have completed to free
     * up system resources.
     * 
     * @param sidecarFile
     *            The page number sidecar file.
     * @throws
     *            FileNotFoundException if the file does not exist, is a
     *            directory rather than a regular file, or for some other
     *            reason cannot be opened for reading.
     */
    public BinaryPageLabelSidecarReader(final File sidecarFile)
            throws FileNotFoundException {
        input = new BufferedRandomAccessFile(sidecarFile, READ_ONLY_MODE,
                BUFFER_SIZE);
    }

    /**
     * Gets the file format version of the header section of the sidecar. This
     * may be a {@code short} in the file but must be cast to a signed integer
     * for use in Java.
     * 
     * @return The file format version of the header section of the sidecar.
     * @throws IOException
     *            If the file cannot be found or opened for reading or a
     *            checked I/O error occurs.
     */
    public int getHeaderFileFormatVersion() throws IOException {
        readFileHeaderVersion();
        return headerVersion;
    }

    /**
     * Gets the metadata for the header section of the sidecar which applies to
     * the contents of the entire file. If there is no header metadata this
     * will return an empty string.
     * 
     * @return The metadata associated with the header section of the sidecar.
     * @throws IOException
     *            If the file cannot be found or opened for reading or a
     *            checked I/O error occurs.
     */
    public String getHeaderMetadata() throws IOException {
        cacheFileHeader();
        return headerMetadata;
    }

    /**
     * Indicates whether the sidecar file is supported by this reader based on
     * the general file format version and content specified in the file
     * header. If the file format is supported this will be {@code true}. If
     * the version number or the header content is invalid or unsupported then
     * this will be {@code false}.
     * <p>
     * Even if this file is in a supported format, the sidecar may not be able
     * to be fully processed if it includes editions or fields which are not
     * supported by the runtime version of this reader. This can be obtained on
     * a per-edition basis by calling {@link #isEditionSupported(int)}
     * <p>
     * The client should verify the file format before any other reads occur.
     * If this method fails, then no other reads should be attempted because
     * the value may not even exist or may be different than the specified
     * type if the file format is not supported.
     * 
     * @return Whether the main header section of the sidecar file is
     *         supported.
     * @throws IOException
     *            If the file cannot be found or opened for reading or a
     *            checked I/O error occurs.
     */
    public boolean isFileFormatSupported() throws IOException {
        try {
            cacheFileHeader();

            /*
             * If no exception was thrown we can be guaranteed the file
             * contains a valid file header format version and the version is
             * supported.
             */
            return true;
        } catch (InvalidObjectException e) {
            return false;
        }
    }

    /**
     * Gets the file format version of the edition header section for the
     * edition stored at {@code editionIndex} of the sidecar. The specified
     * index must be greater than or equal to zero and less than
     * {@link #getEditionCount()}. This may be a {@code short} in the file but
     * must be cast to a signed integer for use in Java.
     *
     * @return The file format version of the header section of the sidecar
     *         for the edition specified by the provided {@code editionIndex}.
     * @throws IOException
     *            If the file cannot be found or opened for reading or a
     *            checked I/O error occurs.
     */
    public int getEditionFileFormatVersion(final int editionIndex)
            throws IOException {
        readEditionHeaderVersion(editionIndex);
        return editionVersions[editionIndex];
    }

    /**
     * Indicates whether the edition of the sidecar file stored at
     * {@code editionIndex} is supported by this reader based on the specific
     * formatting and content requirements of that edition. If the file format
     * is supported this will be {@code true}. If the version number or the
     * edition header content is invalid or unsupported then this will be
     * {@code false}.
     * <p>
     * The client should verify that the edition is supported before any other
     * reads of it occur. If this method fails, then no other reads should be
     * attempted because the value may not even exist or may be different than
     * the specified type if the file format is not supported.
     * 
     * @return
     *            {@code true} if this edition section of the sidecar file is
     *            supported, and false if otherwise.
     * @throws IOException
     *            If the file cannot be found or opened for reading or a
     *            checked I/O error occurs.
     */
    public boolean isEditionSupported(final int editionIndex)
            throws IOException {
        try {
            cacheEditionHeader(editionIndex);

            /*
             * If no exception was thrown we can be guaranteed the edition
             * contains a valid edition header format version and the version
             * is supported.
             */
            return true;
        } catch (InvalidObjectException e) {
            return false;
        }
    }

    /**
     * Gets the total number of editions stored in the sidecar file.
     * 
     * @return The number of editions stored in the sidecar file.
     * @throws IOException
     *            If the file cannot be found or opened for reading or a
     *            checked I/O error occurs.
     */
    public int getEditionCount() throws IOException {
        cacheFileHeader();
        return editionCount;
    }

    /**
     * Gets the total page count for the edition stored at position
     * {@code editionIndex} of the sidecar. This is the total number of pages
     * that the source covers according to the embedded page and
     * position mapping. The edition index must be greater than or equal to
     * zero and less than {@link #getEditionCount()}.
     * 
     * @param editionIndex
     *            The index of the edition for which the page count is to be
     *            retrieved. It must be greater than or equal to zero and less
     *            than {@link #getEditionCount()}
     * @return The total page count for the edition stored at position
     *         {@code editionIndex} in the sidecar file.
     * @throws IndexOutOfBoundsException
     *            If {@code editionIndex} is greater than or equal to the
     *            total number of editions stored in the sidecar file or if
     *            {@code editionIndex} is negative.
     * @throws IOException
     *            If the file cannot be found or opened for reading or a
     *            checked I/O error occurs.
     */
    public int getTotalPageCount(final int editionIndex) throws IOException {
        cacheEditionHeader(editionIndex);
        return totalPagesByEdition[editionIndex];
    }

    /**
     * Gets the metadata for a given edition section stored in the sidecar
     * file. The edition index must be greater than or equal to zero and less
     * than {@link #getEditionCount()}.
     * 
     * @param editionIndex
     *            The index of the edition for which the metadata is to be
     *            retrieved. It must be greater than or equal to zero and less
     *            than {@link #getEditionCount()}
     * @return The metadata string reported for the edition stored at position
     *         {@code editionIndex} in the sidecar file.
     * @throws IndexOutOfBoundsException
     *            If the requested edition index is not within the valid
     *            range.
     * @throws IOException
     *            If the file cannot be found or opened for reading or a
     *            checked I/O error occurs.
     */
    public String getEditionMetadata(final int editionIndex)
            throws IOException {
        cacheEditionHeader(editionIndex);
        return metadataByEdition[editionIndex];
    }

    /**
     * Gets an array of the ordinal page position for each page of
     * {@code editionIndex} retrieved from the embedded page and position
     * mapping of the sidecar file. The position array is indexed by the
     * ordinal page number and is zero-based so the resulting array will have
     * {@code (totalNumberOfPages + 1)} length and pages numbering from one
     * meaning the first value will always be zero.
     * 
     * @param editionIndex
     *            The index of the edition for which the ordinal page position
     *            list is to be retrieved. It must be greater than or equal to
     *            zero and less than {@link #getEditionCount()}
     * @return The ordinal page positions for each page in the requested
     *         {@code editionIndex}.
     * @throws IndexOutOfBoundsException
     *            If the requested edition index is not within the valid
     *            range.
     * @throws IOException
     *            If the file cannot be found or opened for reading or a
     *            checked I/O error occurs.
     */
    public synchronized int[] getOrdinalPagePositions(final int editionIndex)
            throws IOException {
        cachePagePositions(editionIndex);
        return pagePositionsForCachedEdition;
    }

    /**
     * Indicates whether this reader is still open or whether {@link #close()}
     * has been called and further resources are unavailable.
     * 
     * @return {@code true} if the reader is still open or {@code false} if the
     *         reader has been closed.
     */
    public boolean isOpen() {
        return input != null;
    }

    /**
     * Closes the reader and frees up any system resources that were allocated
     * for the sidecar file.
     * 
     * @throws IOException
     *            If the file cannot be closed due to an underlying error.
     */
    public void close() throws IOException {
        input.close();
        input = null;
    }

    /*
     * Main operating methods below describing all lazy loading, caching, and
     * validation behavior based on the specific requirements of the requested
     * fields.
     */

    /**
     * Populates the cached value for the file format version of the header
     * of the page-numbering sidecar. This is likely to throw an
     * {@link IOException} if the constant number of bytes for the version
     * could not be read or if an actual I/O problem is encountered. No other
     * properties are initialized based on the returned version number.
     * <p>
     * If the file header was previously cached this operation is a no-op.
     * 
     * @throws IOException
     *            If the file cannot be found or opened for reading or a
     *            checked I/O error occurs.
     */
    private synchronized void readFileHeaderVersion() throws IOException {
        if (isFileHeaderCached) {
            return;
        }
        input.seek(0);

        headerVersion = input.readShort();
    }

    /**
     * Populates the cached values and offsets for the main header section of
     * the sidecar.
     * <p>
     * If this field was previously cached this operation is a no-op.
     * <p>
     * Once this succeeds the header values are cached, the per-edition caches
     * are allocated and {@code isFileHeaderCached} will be {@code true}.
     * 
     * @throws IOException
     *            If the file cannot be found or opened for reading or a
     *            checked I/O error occurs.
     */
    private synchronized void cacheFileHeader() throws IOException {

        if (isFileHeaderCached) {
            /*
             * If the main properties from the file header are already
             * initialized, there is no need to re-read and re-validate them.
             */
            return;
        }

        input.seek(0);

        // Get all information from the file input stream and validate format
        // version.
        headerVersion = input.readShort();

        if (headerVersion != SUPPORTED_HEADER_VERSION) {
            throw new InvalidObjectException(
                    "Unsupported page numbering file format version "
                            + headerVersion);
        }

        editionCount = input.readShort() & 0xFFFF;

        // One header offset is stored per edition.
        editionOffsets = new int[editionCount];
        for (int i = 0; i < editionCount; i++) {
            editionOffsets[i] = input.readInt();
        }

        final int headerMetadataSize = input.readInt();
        if (headerMetadataSize < 0) {
            throw new InvalidObjectException(
                    "Invalid header metadata size " + headerMetadataSize);
        }
        String nextHeaderMetadata = "";

        if (headerMetadataSize > 0) {
            final byte[] headerMetadataBytes = readBytes(headerMetadataSize);
            validateMetadataSize(headerMetadataSize,
                    headerMetadataBytes.length, -1);
            nextHeaderMetadata = new String(headerMetadataBytes,
                    METADATA_CHARSET);
        }

        // Initialize other default cached values based on editionCount.
        pagePositionOffsets = new int[editionCount];
        editionVersions = new int[editionCount];
        totalPagesByEdition = new int[editionCount];
        positionWidthByEdition = new int[editionCount];
        metadataByEdition = new String[editionCount];
        isEditionHeaderCached = new boolean[editionCount];
        headerMetadata = nextHeaderMetadata;

        isFileHeaderCached = true;
    }

    /**
     * Populates the cached file format version for {@code editionIndex} of the
     * stored page numbering sidecar. This is likely to throw an
     * {@link IOException} if the constant number of bytes for the version
     * could not be read or if an actual I/O problem is encountered. No other
     * properties are initialized based on the returned version number.
     * <p>
     * If this edition header was previously cached this operation is a no-op.
     * 
     * @param editionIndex
     *            The edition to which the returned value applies. It must be
     *            greater than or equal to zero and less than
     *            {@link #getEditionCount()}.
     * @throws IOException
     *             Possibly (but not necessarily) with an
     *                        {@link InvalidObjectException}
     */
    private synchronized void readEditionHeaderVersion(final int editionIndex)
            throws IOException {

        // Ensure that editions has been initialized and verified.
        cacheFileHeader();

        // Ensure that edition index is valid.
        validateEditionIndex(editionIndex, editionCount);

        if (isEditionHeaderCached[editionIndex]) {
            return;
        }
        input.seek(editionOffsets[editionIndex]);

        editionVersions[editionIndex] = input.readShort();
    }

    /**
     * Populates the collection of cached edition header values for
     * {@code editionIndex} of the stored page numbering sidecar. The index of
     * the edition to initialize must be greater than or equal to zero and
     * less than {@link #getEditionCount()}.
     * <p>
     * If this field was previously cached this operation is a no-op.
     * 
     * @param editionIndex
     *            The edition to which the returned value applies. It must be
     *            greater than or equal to zero and less than the edition count
     *            for the sidecar file.
     * @throws InvalidObjectException
     *             If the file format version number is unsupported.
     * @throws IOException
     *             If the file cannot be found or opened for reading or a
     *             checked I/O error occurs.
     */
    private synchronized void cacheEditionHeader(final int editionIndex)
            throws IOException {

        // Ensure that editions has been initialized and verified.
        cacheFileHeader();

        // Ensure that edition index is valid.
        validateEditionIndex(editionIndex, editionCount);

        if (isEditionHeaderCached[editionIndex]) {
            return;
        }
        input.seek(editionOffsets[editionIndex]);

        // Get all information from the file input stream and validate format
        // version.
        final int editionVersion = input.readShort();

        if (editionVersion != SUPPORTED_EDITION_VERSION) {
            throw new InvalidObjectException(
                    "Unsupported edition pagination format " + editionVersion
                            + " for edition " + editionIndex);
        }

        final int metadataSize = input.readShort() & 0xFFFF;
        final int totalPageCount = input.readShort() & 0xFFFF;

        final int positionWidth = input.readShort();
        if (positionWidth > MAX_SUPPORTED_POSITION_WIDTH) {
            throw new InvalidObjectException(
                    "Unsupported pagination format position width "
                            + positionWidth + " for edition " + editionIndex);
        }

        final byte[] metadataBytes = new byte[metadataSize];
        String editionMetadata = "";
        if (metadataSize > 0) {
            final int bytesRead = input.read(metadataBytes);
            validateMetadataSize(metadataSize, bytesRead, editionIndex);
            editionMetadata = new String(metadataBytes, METADATA_CHARSET);
        }

        // The page positions start right after the edition metadata.
        pagePositionOffsets[editionIndex] = (int) input.getFilePointer();

        editionVersions[editionIndex] = editionVersion;
        totalPagesByEdition[editionIndex] = totalPageCount;
        positionWidthByEdition[editionIndex] = positionWidth;
        metadataByEdition[editionIndex] = editionMetadata;

        isEditionHeaderCached[editionIndex] = true;
    }

    /**
     * Populates the cached ordinal page positions values for
     * {@code editionIndex} of the stored page numbering sidecar. The index of
     * the edition to initialize must be greater than or equal to zero and
     * less than {@link #getEditionCount()}.
     * <p>
     * If this field was previously cached using the provided
     * {@code editionIndex} this operation is a no-op.
     * 
     * @param editionIndex
     *            The edition to which the returned value applies. It must be
     *            greater than or equal to zero and less than the edition count
     *            for the sidecar file.
     * @throws InvalidObjectException
     *             If the edition metadata is not supported by this reader.
     * @throws IOException
     *             If the file cannot be found or opened for reading or a
     *             checked I/O error occurs.
     */
    private synchronized void cachePagePositions(final int editionIndex)
            throws IOException {

        // Ensure that editions has been initialized and verified.
        cacheEditionHeader(editionIndex);

        if (editionIndex == cachedEdition) {
            return;
        }

        final int totalPages = totalPagesByEdition[editionIndex];
        final int positionWidthInBytes = positionWidthByEdition[editionIndex] / 8;
        // Indexed by ordinal page number, so index 0 stays zero.
        final int[] positions = new int[totalPages + 1];

        input.seek(pagePositionOffsets[editionIndex]);

        for (int ordinalPageNumber = 1; ordinalPageNumber <= totalPages; ordinalPageNumber++) {

            final long position = readPosition(positionWidthInBytes);
            validatePosition(position);

            positions[ordinalPageNumber] = (int) position;
        }
        pagePositionsForCachedEdition = positions;
        cachedEdition = editionIndex;
    }

    /**
     * Reads up to {@code size} bytes, fewer if the file ends first.
     */
    private byte[] readBytes(final int size) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream(
                Math.min(size, BUFFER_SIZE));
        int remaining = size;
        while (remaining > 0) {
            final byte[] chunk = new byte[Math.min(remaining, BUFFER_SIZE)];
            final int count = input.read(chunk);
            if (count <= 0) {
                break;
            }
            bytes.write(chunk, 0, count);
            remaining -= count;
        }
        return bytes.toByteArray();
    }

    /**
     * Reads the byte positions for an ordinal page in the underlying sidecar
     * file. The {@code width} is in the number of bytes used in the read
     * position value (identically the number of bytes read from the stream).
     * 
     * @param width
     *            The number of unsigned bytes read from the file as the
     *            position value.
     * @return The big-endian position value based on reading the next
     *         {@code width} bytes from the sidecar file.
     * @throws IOException
     *            If the position value cannot be read from the file.
     */
    private long readPosition(final int width) throws IOException {
        long result = 0L;

        // Size of resulting integer depends on width
        int power = 8 * width;

        // Get the highest order byte first.
        for (int i = 0; i < width; i++) {
            power -= 8;
            final int nextByte = input.read();
            if (nextByte < 0) {
                throw new EOFException();
            }
            result += (long) nextByte << power;
        }
        return result;
    }

    /*
     * Static helper methods for validating file content.
     */

    /**
     * Validates that the provided edition index is within the bounds of the
     * total number of editions stored in the page numbering sidecar file. This
     * does not validate that there are any editions but rather that the
     * provided index is less than the total number that may have been read
     * from the sidecar file.
     * 
     * @param editionIndex
     *            The edition index to validate.
     * @param totalEditions
     *            The total number of editions in the sidecar file and is the
     *            exclusive upper-bound for valid values of
     *            {@code editionIndex}.
     * @throws IndexOutOfBoundsException
     *            If the provided index is not valid given the provided count.
     */
    private static void validateEditionIndex(final int editionIndex,
            final int totalEditions) {
        if ((editionIndex >= totalEditions) || (editionIndex < 0)) {
            throw new IndexOutOfBoundsException(
                    "The requested page numbering edition at index "
                            + editionIndex
                            + " is out of bounds "
                            + "for the available count of editions "
                            + totalEditions);
        }
    }

    /**
     * Validates that the provided position was a valid value that can be
     * stored in an integer from the sidecar file.
     * 
     * @param position
     *            The requested position value to validate.
     * @throws IOException
     *            If {@code position} is not within the valid range of
     *            positions.
     */
    private static void validatePosition(final long position)
            throws IOException {
        if (position > MAX_SUPPORTED_POSITION) {
            throw new IOException("Unsupported pagination position " + position
                    + " exceeding the maximum in-memory position "
                    + Integer.MAX_VALUE);
        }
    }

    /**
     * Validates that the provided region actually contains the specified
     * number of {@code bytes}. This is invoked to ensure that the sidecar file
     * is internally consistent without validating the presence of all encoded
     * positions.
     * 
     * @param editionIndex
     *            The edition index or -1 if this metadata size is for a
     *            general header section rather than a particular edition.
     * @param bytes
     *            The bytes specified in the metadata size field of the header
     *            section or edition header.
     * @param bytesRead
     *            The actual number of bytes read from the file when reading
     *            the string of bytes defining the metadata size.
     * @throws InvalidObjectException
     *             If the metadata region did not include the given number of
     *             bytes.
     */
    private static void validateMetadataSize(final int bytes,
            final int bytesRead, final int editionIndex)
            throws IOException {
        if (bytesRead != bytes) {
            throw new InvalidObjectException(
                    "The metadata region was specified as " + bytes
                            + " bytes but ended after " + bytesRead
                            + " bytes "
                            + (editionIndex >= 0 ? "for edition "
                                    + editionIndex : "for the header"));
        }
    }
}
