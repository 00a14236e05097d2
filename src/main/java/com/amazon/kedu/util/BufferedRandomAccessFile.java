package com.amazon.kedu.util;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BufferedRandomAccessFile {

    private final RandomAccessFile file;

    private byte[] readBuffer;

    /**
     * The number of bytes actually read into the buffer, ranging from zero to
     * readBuffer.length, or -1 if the end of the file was reached.
     */
    private int bufferedLength;

    /**
     * The position in the file of the next byte to be read.
     */
    private int position;

    /**
     * The position in the file of the first byte in {@link #readBuffer}.
     */
    private int readBufferStartPosition;

    private boolean closed;

    public BufferedRandomAccessFile(File file, String mode, int bufferSize) throws FileNotFoundException {

        this.file = new RandomAccessFile(file, mode);
        this.readBuffer = new byte[bufferSize];
        this.closed = false;

        readBufferStartPosition = -1;
        position = 0;
    }

    private void ensureFileIsOpen() throws IOException {
        if (closed) {
            throw new IOException("File is closed.");
        }
    }

    private void fillReadBuffer() throws IOException {
        file.seek(position);
        readBufferStartPosition = position;
        // If the read below throws, the length stays 0, so the next read() refills instead of
        // using stale bytes.
        bufferedLength = 0;
        bufferedLength = file.read(readBuffer);
    }

    /**
     * @return the next byte from the stream, or -1 if the end of stream has been
     *         reached
     * @throws IOException
     */
    public int read() throws IOException {
        ensureFileIsOpen();

        // If the current position is not available in the buffer, fill the buffer
        // starting from the current position.
        if (readBufferStartPosition < 0 ||
                position < readBufferStartPosition ||
                position - readBufferStartPosition >= bufferedLength) {
            fillReadBuffer();
        }
        // Still out of range after a refill means the end of the file was reached.
        if (readBufferStartPosition < 0 ||
                position < readBufferStartPosition ||
                position - readBufferStartPosition >= bufferedLength) {
            return -1;
        }
        int result = readBuffer[position - readBufferStartPosition] & 0xff;
        position++;
        return result;
    }

    /**
     * Reads the bytes one at a time through {@link #read()}.
     */
    public int read(byte b[], int off, int len) throws IOException {
        int bytesRead = 0;
        int currentByte = 0;
        while (bytesRead < len && currentByte != -1) {
            currentByte = read();
            if (currentByte != -1) {
                b[off + bytesRead] = (byte) currentByte;
                bytesRead++;
            }
        }
        // Returns -1 only when no byte was stored, which includes a len of zero.
        return bytesRead == 0 ? -1 : bytesRead;
    }

    public int read(byte b[]) throws IOException {
        return read(b, 0, b.length);
    }

    public char readChar() throws IOException {
        int b1 = read();
        int b2 = read();
        if ((b1 | b2) < 0)
            throw new EOFException();
        return (char) ((b1 << 8) | b2);
    }

    public int readInt() throws IOException {
        int b1 = read();
        int b2 = read();
        int b3 = read();
        int b4 = read();
        if ((b1 | b2 | b3 | b4) < 0)
            throw new EOFException();
        return (b1 << 24) + (b2 << 16) + (b3 << 8) + (b4 << 0);
    }

    public int readShort() throws IOException {
        int b1 = read();
        int b2 = read();
        if ((b1 | b2) < 0)
            throw new EOFException();
        // Sign-extended: bytes 0xFF 0xFE give -2.
        return (short) ((b1 << 8) + (b2 << 0));
    }

    public void seek(long pos) throws IOException {
        ensureFileIsOpen();
        // Only moves the position; the buffer is kept and reused if the new position still falls
        // inside it.
        position = (int) pos;
    }

    public long getFilePointer() throws IOException {
        ensureFileIsOpen();
        return position;
    }

    public void close() throws IOException {
        // A second close throws because the file is already marked closed.
        ensureFileIsOpen();
        file.close();
        closed = true;
        readBuffer = null;
        bufferedLength = 0;
    }

}
