/*
 * Signals that encrypted data failed decryption or its HMAC check in AES.loadProperties;
 * ConsoleUtil catches it and falls back to the older Triple DES decryption.
 */
package com.mitebex.foundation.security;

import java.io.Serializable;

public class TamperedOrInvalidException extends SymmetricCipherException implements Serializable {

    private static final long serialVersionUID = 2315957214192915795L;

    public TamperedOrInvalidException(String message) {
        super(message);
    }

}
