package com.mitebex.foundation.security;

import com.mitebex.foundation.log.FormattedLogging;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * This util will store and retrieve {@link SecretKey}s by key alias
 * in a JCEKS keystore.
 */
public class KeyStoreUtil {

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(KeyStoreUtil.class);

    /**
     * The default password to be used with the key. This should remain the
     * same during the life of the keystore.
     */
    private static final char[] ENCRYPTION_KEY_PASSWORD = "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray();

    /**
     * The default keystore filename
     */
    private static final String KEYSTORE_FILENAME_COMMON = "APUniversal";

    /**
     * The keystore filename on AIX
     */
    private static final String KEYSTORE_FILENAME_AIX = "APUniversalAIX";

    /**
     * The default keystore type
     */
    private static final String DEFAULT_KEYSTORE_TYPE = "JCEKS";

    /**
     * The location to the keystore.
     */
    private String keyStoreLocation;

    /**
     * The key password to use with the keystore.
     */
    private char[] keyPassword;

    /**
     * Sets up a {@link KeyStoreUtil} instance.
     */
    public KeyStoreUtil() {
        // This throws NullPointerException if the os.name property is unset.
        final boolean isAIX = System.getProperty("os.name").equalsIgnoreCase("AIX");
        // The location is a bare file name, resolved first on the classpath and then against the
        // working directory.
        keyStoreLocation = isAIX ? KEYSTORE_FILENAME_AIX : KEYSTORE_FILENAME_COMMON;
        setKeyPassword(ENCRYPTION_KEY_PASSWORD);
    }

    /**
     * Retrieves the key with the provided {@code keyAlias}.
     *
     * @param keyAlias to look up the key
     * @return a {@link SecretKey}
     * @throws SymmetricCipherException if an error occurs
     */
    public SecretKey getKey(String keyAlias) throws SymmetricCipherException {
        try {
            final KeyStore keyStore = loadKeyStore();
            Key key = keyStore.getKey(keyAlias, getKeyPassword());
            if ( !(key instanceof SecretKey) ) {
                LOGGER.error("Key is not a SecretKey.  Key type = " + (key == null ? null : key.getClass().getName()));
                // Only non-secret keys are rebuilt from their encoded bytes. A missing alias gives
                // a null key, so this line throws NullPointerException instead of a
                // SymmetricCipherException.
                key = new SecretKeySpec(key.getEncoded(), key.getAlgorithm());
            }
            return (SecretKey) key;
        } catch (GeneralSecurityException exception) {
            throw new SymmetricCipherException(exception);
        }
    }

    /**
     * Registers the given {@link SecretKey} with the provided {@code keyAlias}.
     *
     * @param keyAlias to register the key with
     * @param key      to store
     * @throws SymmetricCipherException if an error occurs
     */
    public void addKey(String keyAlias, SecretKey key) throws SymmetricCipherException {
        try {
            // The key store is reloaded from its source and written to keyStoreLocation on disk.
            // If it was loaded from the classpath, the result goes to a new file in the working
            // directory.
            final KeyStore keyStore = loadKeyStore();
            KeyStore.SecretKeyEntry keyEntry = new KeyStore.SecretKeyEntry(key);
            KeyStore.PasswordProtection passwordProtection = new KeyStore.PasswordProtection(getKeyPassword());
            keyStore.setEntry(keyAlias, keyEntry, passwordProtection);
            store(keyStore);
        } catch (GeneralSecurityException exception) {
            throw new SymmetricCipherException(exception);
        }
    }

    /**
     * Retrieves the location to the keystore.
     *
     * @return path to the keystore
     */
    public String getKeyStoreLocation() {
        return keyStoreLocation;
    }

    /**
     * Sets up the path to the keystore to load.
     *
     * @param keyStoreLocation path
     */
    public void setKeyStoreLocation(String keyStoreLocation) {
        this.keyStoreLocation = keyStoreLocation;
    }

    /**
     * Retrieves the password to be used with the keystore
     *
     * @return a password to decrypt the keystore
     */
    public char[] getKeyPassword() {
        return keyPassword;
    }

    /**
     * Sets up the password to be used with the keystore.
     *
     * @param keyPassword a password to decrypt the keystore
     */
    public void setKeyPassword(char[] keyPassword) {
        this.keyPassword = keyPassword;
    }

    /**
     * Retrieves a {@link KeyStore} instance from the classpath or, failing
     * that, from the file system.
     *
     * @return never null
     * @throws SymmetricCipherException if an error loading the keyStore occurs
     */
    protected KeyStore loadKeyStore() throws SymmetricCipherException {
        try {
            final KeyStore keyStore = KeyStore.getInstance(DEFAULT_KEYSTORE_TYPE);
            InputStream keyInputStream = getClass().getClassLoader().getResourceAsStream(keyStoreLocation);
            // The classpath is tried first, so a key store on the classpath hides a file of the
            // same name on disk.
            keyInputStream = (keyInputStream == null) ? new FileInputStream(keyStoreLocation) : keyInputStream;
            try (InputStream is = keyInputStream) {
                // The same password opens both the store and each key in it.
                keyStore.load(is, getKeyPassword());
            }
            return keyStore;
        } catch (GeneralSecurityException | IOException exception) {
            throw new SymmetricCipherException(exception);
        }
    }

    /**
     * Stores the provided {@link KeyStore} at the {@link #keyStoreLocation}.
     *
     * @param keyStore to store
     * @throws SymmetricCipherException if an error occurs storing the keyStore
     */
    protected void store(KeyStore keyStore) throws SymmetricCipherException {
        // This overwrites the whole key store file. A failure partway through can leave it
        // truncated.
        try (OutputStream os = new FileOutputStream(getKeyStoreLocation())) {
            keyStore.store(os, getKeyPassword());
        } catch (GeneralSecurityException | IOException exception) {
            throw new SymmetricCipherException(exception);
        }
    }
}
