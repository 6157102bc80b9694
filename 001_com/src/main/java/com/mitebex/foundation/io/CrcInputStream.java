/*
 * Decodes and verifies a byte stream that ends in a CRC32 trailer. Backslash is an escape: two
 * backslashes stand for one literal backslash, and backslash followed by slash marks the end of
 * the payload. The marker must be followed by eight checksum bytes, lowest first, and then by end
 * of stream. The checksum is fed by hand with decoded payload bytes only, so escape pairs and the
 * marker are not counted. Array reads go through the single-byte read and skip is refused, so
 * every byte is decoded.
 */
package com.mitebex.foundation.io;

import com.mitebex.foundation.log.FormattedLogging;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class CrcInputStream extends CheckedInputStream {

    private final static FormattedLogging LOGGER = FormattedLogging.getLogger(CrcInputStream.class);

    private final static int ESCAPE_TOKEN = (int) '\\';

    /**
     * Set only after the trailer has been verified and end of stream seen; from then on both read
     * methods return -1 without touching the underlying stream.
     */
    private boolean closed = false;

    public CrcInputStream(InputStream in) {
        super(in, new CRC32());
    }

    @Override
    public int read() throws IOException {
        if (closed) {
            return -1;
        }
        // Reads the raw stream directly, bypassing CheckedInputStream's own update, so the
        // checksum sees only what updateChecksum passes it.
        int readValue = innerRead();
        // Reaching the end of the raw stream before the end marker means the trailer is missing,
        // so it is an error rather than a normal end.
        if (readValue == -1) {
            throw new IOException("Stream closed before CRC was received");
        } else if (readValue == ESCAPE_TOKEN) {
            int nextValue = innerRead();
            if (nextValue == (int) '/') {
                // retrieve the CRC from the stream (lowest byte first) and compare it
                long crc = getChecksum().getValue();
                // The value is captured before the trailer is read, because getByte goes through
                // CheckedInputStream.read, which adds those bytes to the checksum. A CRC32 fits in
                // 32 bits, so the top four of the eight bytes are zero, e.g. 0x1234ABCD gives CD
                // AB 34 12 00 00 00 00.
                int[] crcBytes = new int[8];
                for (int i = 0; i < 8; i++) {
                    crcBytes[i] = (int) (crc & (long) 0xFF);
                    crc >>= 8;
                }
                int[] retrieved = new int[8];
                for (int i = 0; i < 8; i++) {
                    retrieved[i] = getByte();
                }
                for (int i = 0; i < 8; i++) {
                    if (retrieved[i] != crcBytes[i]) {
                        LOGGER.warn("Calculated CRC " + Arrays.toString(crcBytes) + " but retrieved " + Arrays.toString(retrieved));
                        throw new IOException("CRC doesn't match the one in the stream");
                    }
                }
                // Now we should be at the end of the stream
                int afterEndRead = innerRead();
                if (afterEndRead != -1) {
                    throw new IOException("Stream not closed after CRC");
                }
                closed = true;
                return -1;
            } else if (nextValue == ESCAPE_TOKEN) {
                // escaped escape token stands for a literal one
                updateChecksum(ESCAPE_TOKEN);
                return ESCAPE_TOKEN;
            } else {
                // A backslash followed by any byte other than slash or backslash is rejected.
                throw new IOException("Invalid token in stream");
            }
        } else {
            updateChecksum(readValue);
            return readValue;
        }
    }

    private void updateChecksum(int readValue) {
        getChecksum().update(readValue);
    }

    private int innerRead() throws IOException {
        return in.read();
    }

    private int getByte() throws IOException {
        int val = super.read();
        if (val == -1) {
            throw new IOException("Stream closed before CRC was received");
        }
        return val;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        if (closed) {
            return -1;
        }

        // Decodes one byte at a time so escaping and verification apply, stops at the end marker,
        // and returns how many bytes were stored.
        int i = 0, val = 0;
        for (; i < len; i++) {
            val = read();
            if (val == -1) {
                break;
            }
            buf[i + off] = (byte) val;
        }

        return i;
    }

    @Override
    public long skip(long n) throws IOException {
        throw new UnsupportedOperationException("Cannot advance a CRC-validated stream");
    }
}
