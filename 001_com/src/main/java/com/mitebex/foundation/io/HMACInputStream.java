/*
 * Computes an HMAC over every byte read through the stream. The digest is produced when close
 * finalizes the Mac, and getHash returns null until then.
 */
package com.mitebex.foundation.io;

import com.mitebex.foundation.security.SymmetricCipherException;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Mac;

public class HMACInputStream extends FilterInputStream {

    private final Mac mac;
    private byte[] hash = null;

    /**
     * Any failure to find the algorithm or to initialize it with the key is rethrown as
     * SymmetricCipherException.
     */
    protected HMACInputStream(Key key, String algorithm, InputStream in) throws SymmetricCipherException {
        super(in);
        try {
            this.mac = Mac.getInstance(algorithm);
            this.mac.init(key);
        } catch (GeneralSecurityException ex) {
            throw new SymmetricCipherException(ex);
        }
    }

    @Override
    public void close() throws IOException {
        // The underlying stream is closed first, so the hash stays null if that close throws.
        super.close();
        this.hash = this.mac.doFinal();
    }

    @Override
    public int read() throws IOException {
        int value = super.read();
        if (value > -1) {
            this.mac.update((byte) value);
        }
        return value;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // Only the bytesRead bytes actually placed in b are fed to the MAC, starting at off; a -1
        // end-of-stream result skips the update.
        int bytesRead = super.read(b, off, len);
        if (bytesRead > -1) {
            this.mac.update(b, off, bytesRead);
        }
        return bytesRead;
    }

    public byte[] getHash() {
        return this.hash;
    }
}
