package com.mitebex.foundation.security;

import java.io.InputStream;
import java.util.Properties;

/**
 * A handy interface for managing symmetric ciphers.<br/>
 * <b>Note:</b> The {@code decrypt}, {@code encrypt}, {@code load} and
 * {@code store} function are NOT guaranteed to be inter-operable across multiple
 * {@link SymmetricCipher}s. They should only used for the encryption and
 * decryption by a single {@link SymmetricCipher}.
 */
public interface SymmetricCipher {

    /**
     * Stores the given {@link Properties} resource at the provided
     * {@code path}.
     *
     * @param properties to be stored
     * @param path       to the store the {@code properties} encrypted
     * @throws SymmetricCipherException if an error occurs in the store
     */
    public void storeProperties(Properties properties, String path) throws SymmetricCipherException;

    /**
     * Loads a {@link Properties} instance from the provided {@code path}.
     *
     * @param path to load the file from
     * @return never null
     * @throws SymmetricCipherException if an error occurs in the load
     */
    public Properties loadProperties(String path) throws SymmetricCipherException;

    /**
     * Translates an encrypted {@link String} instance to its decrypted
     * form.
     *
     * @param encodedString the encoded {@link String}
     * @return never {@code null}
     * @throws SymmetricCipherException if a problem occurs
     */
    public String decrypt(String encodedString) throws SymmetricCipherException;

    /**
     * Translates an plain text {@link String} instance to its encrypted
     * form.
     *
     * @param plainText the plain text {@link String}
     * @return never {@code null}
     * @throws SymmetricCipherException if a problem occurs
     */
    public String encrypt(String plainText) throws SymmetricCipherException;

    /**
     * Translates an encrypted file into an decrypted {@link InputStream}.
     *
     * @param fileName to read
     * @return an decrypted {@link InputStream}
     * @throws SymmetricCipherException if a problem occurs
     */
    public InputStream load(String fileName) throws SymmetricCipherException;

    /**
     * Translates an encrypted {@link InputStream} into an decrypted
     * {@link InputStream}.
     *
     * @param encryptedInputStream to read
     * @return an decrypted {@link InputStream}
     * @throws SymmetricCipherException if a problem occurs
     */
    public InputStream load(InputStream encryptedInputStream) throws SymmetricCipherException;

    /**
     * Translates an unencrypted {@link InputStream} into an encrypted
     * {@code file}.
     *
     * @param decryptedInputStream to read
     * @param file                 to write
     * @throws SymmetricCipherException if a problem occurs
     */
    public void store(InputStream decryptedInputStream, String file) throws SymmetricCipherException;


}
