/*
 * Computes an HMAC over every byte written through the stream. The digest is produced when close
 * finalizes the Mac, and getHash returns null until then.
 */
package com.mitebex.foundation.io;

import com.mitebex.foundation.security.SymmetricCipherException;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Mac;

public class HMACOutputStream extends FilterOutputStream {

    private final Mac mac;
    private byte[] hash = null;

    public HMACOutputStream(Key key, String algorithm, OutputStream out) throws SymmetricCipherException {
        super(out);
        try {
            this.mac = Mac.getInstance(algorithm);
            this.mac.init(key);
        } catch (GeneralSecurityException ex) {
            throw new SymmetricCipherException(ex);
        }
    }

    public byte[] getHash() {
        return this.hash;
    }

    /**
     * FilterOutputStream routes its array writes through this method byte by byte, so every
     * written byte reaches the MAC, and only after the underlying write succeeds.
     */
    @Override
    public void write(int b) throws IOException {
        super.write(b);
        this.mac.update((byte) b);
    }

    @Override
    public void close() throws IOException {
        // FilterOutputStream.close flushes and closes the target first; if that throws, the hash
        // is never computed.
        super.close();
        this.hash = this.mac.doFinal();
    }
}
