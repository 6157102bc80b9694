/*
 * Writes data with every backslash doubled while a CRC32 tracks the unescaped bytes, then on close
 * appends a backslash-slash end marker and the checksum as eight bytes, low byte first.
 */
package com.mitebex.foundation.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;

public class CrcOutputStream extends CheckedOutputStream {
    private boolean closed = false;

    public CrcOutputStream(OutputStream out) {
        super(out, new CRC32());
    }

    @Override
    public void write(int b) throws IOException {
        // escape tokens are doubled in the stream
        if(b == '\\') {
            // This goes to out directly, so the extra backslash is left out of the checksum.
            out.write('\\');
        }
        super.write(b);
    }

    @Override
    public void close() throws IOException {
        if(closed) {
            return;
        }

        // end marker followed by the 8 crc bytes
        out.write('\\');
        out.write('/');
        long crc = getChecksum().getValue();

        int[] crcBytes = new int[8];
        for(int i = 0; i < crcBytes.length; i++) {
            // For example, a crc of 0x12345678 is written as 78 56 34 12 00 00 00 00.
            crcBytes[i] = (int) (crc & 0x0Ff);
            crc >>= 8;
        }

        for(int b: crcBytes) {
            out.write(b);
        }

        super.close();

        closed = true;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        int i = 0;
        while( i < len ) {
            // Each byte goes through write(int) so the escaping applies to array writes too.
            this.write(b[i+off]);
            i++;
        }
    }
}
