package com.mitebex.foundation.security;

import javax.crypto.SecretKey;

/**
 * An abstract base class for {@link SymmetricCipher}s.
 */
public abstract class AbstractSymmetricCipher implements SymmetricCipher {

    /**
     * The {@link KeyStoreUtil} used for retrieving keys.
     */
    private KeyStoreUtil keyStoreUtil;

    /**
     * The {@link SecretKey} used for encrypting the file.
     */
    private SecretKey secretKey;

    /**
     * Loads the key using {@link KeyStoreUtil#getKey(String)}. In order for this to
     * run, {@link #getKeyAlias()} must already return the alias. Furthermore, this method can
     * only be called after {@link #setKeyStoreUtil(com.mitebex.foundation.security.KeyStoreUtil)}
     * has been invoked.
     *
     * @throws SymmetricCipherException if an error occurs
     */
    public void loadKey() throws SymmetricCipherException {
        // Both the key store and the alias must be set before this is called. The key is read once
        // and cached, so later alias changes need another call.
        secretKey = keyStoreUtil.getKey(getKeyAlias());
    }

    /**
     * Sets up this instance with the {@link KeyStoreUtil} instance that will
     * be used to retrieve the {@link SecretKey} used to encrypt the file.
     *
     * @param keyStoreUtil to use
     */
    public void setKeyStoreUtil(KeyStoreUtil keyStoreUtil) {
        this.keyStoreUtil = keyStoreUtil;
    }

    /**
     * Retrieves the {@link SecretKey} as defined by {@link #loadKey()}.
     *
     * @return the {@link SecretKey} retrieved from the keystore
     */
    protected SecretKey getSecretKey() {
        // This is null until loadKey() has run.
        return secretKey;
    }

    /**
     * Provide the key alias to use with the encryptor and decryptor
     *
     * @return the key alias to use
     */
    public abstract String getKeyAlias();
}
