package com.mitebex.foundation.security;

import com.mitebex.foundation.exceptions.FoundationInvalidStateException;
import com.mitebex.foundation.io.HMACInputStream;
import com.mitebex.foundation.io.HMACOutputStream;
import com.mitebex.foundation.utility.StringUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.io.IOUtils;

/**
 * An AES implementation of the {@link SymmetricCipher}. The
 * {@link #encrypt(String)} and {@link #decrypt(String)} methods operate on an
 * encrypted string that is encrypted with the key retrieved from the
 * {@link KeyStoreUtil#getKey(String)}.
 */
public class AES extends AbstractSymmetricCipher {

    public static final String DEFAULT_KEY_ALIAS = "AES Cipher Key";

    /**
     * The cipher transformation used for encrypted files.
     */
    private static final String CIPHER_SPEC = "AES/CBC/PKCS5PADDING";

    /**
     * The HMAC SHA-256 algorithm name
     */
    private static final String HMAC_SPEC = "HmacSHA256";

    /**
     * The number of bytes in the HMAC hash
     */
    private static final int HMAC_HASH_SIZE = 32;

    /**
     * The default key size (128-bits, or 16-bytes).
     */
    private static final int DEFAULT_KEY_SIZE = 128;

    /**
     * The default number of bytes for the key.
     */
    private static final int DEFAULT_KEY_BYTES = DEFAULT_KEY_SIZE / Byte.SIZE;

    /**
     * Alias of the key looked up by loadKey(). Changing it after construction has no effect until
     * loadKey() is called again, since the key is read only then.
     */
    private String keyAlias = DEFAULT_KEY_ALIAS;

    /**
     * Sets up the {@link SymmetricCipher} using a default {@link KeyStoreUtil}
     * and the {@link #DEFAULT_KEY_ALIAS}.
     *
     * @throws SymmetricCipherException
     */
    public AES() throws SymmetricCipherException {
        // The key store must be set before loadKey(), which reads it together with getKeyAlias().
        setKeyStoreUtil(new KeyStoreUtil());
        loadKey();
    }

    /**
     * Sets up the {@link SymmetricCipher} using the {@link #DEFAULT_KEY_ALIAS}.
     *
     * @param keyStoreUtil to use
     * @throws SymmetricCipherException
     */
    public AES(KeyStoreUtil keyStoreUtil) throws SymmetricCipherException {
        setKeyStoreUtil(keyStoreUtil);
        loadKey();
    }

    @Override
    public void storeProperties(final Properties properties, final String file) throws SymmetricCipherException {
        // A fresh random 16-byte IV is made for every file. It is written in clear after the hash
        // slot so that load() can read it back.
        final IvParameterSpec iv = new IvParameterSpec(new SecureRandom().generateSeed(DEFAULT_KEY_BYTES));

        try (OutputStream os = getEncryptedOS(file, iv)) {
            properties.store(os, null);
        } catch (IOException ex) {
            throw new SymmetricCipherException(ex);
        }
    }

    @Override
    public Properties loadProperties(final String resourceName) throws SymmetricCipherException {

        // Resources not found on disk are looked up on the classpath by getFileInputStream().
        try (InputStream is = getFileInputStream(resourceName)) {
            return loadProperties(is);
        } catch (IOException ex) {
            throw new SymmetricCipherException(ex);
        }
    }

    public Properties loadProperties(final InputStream inputStream) throws SymmetricCipherException {
        final Properties loadedProperties = new Properties();
        // The stream must be read to its end and closed before isValid() is called, because the
        // hash only exists once the stream has been closed. Properties.load reads it to its end.
        final AESHMACInputStream his = load(inputStream);
        try (InputStream closeMe = his) {
            loadedProperties.load(closeMe);
        } catch (IOException ex) {
            // A cipher failure such as bad padding comes back as an IOException whose cause is a
            // GeneralSecurityException. ConsoleUtil relies on this being a
            // TamperedOrInvalidException so it can fall back to the older algorithm.
            if (ex.getCause() != null && ex.getCause() instanceof GeneralSecurityException) {
                // a decryption failure means the file is not in this format
                throw new TamperedOrInvalidException("The encrypted file is not a valid AES file.");
            }
            throw new SymmetricCipherException(ex);
        }
        // The properties have already been loaded at this point. A hash mismatch still rejects
        // them all, so callers never get unverified values.
        if (!his.isValid()) {
            throw new TamperedOrInvalidException("The encrypted file appears to use an encryption algorithm that has since been updated. Run the APSecureClient utility using the 'migrate' option to re-encrypt this file using the updated algorithm.");
        }
        return loadedProperties;
    }

    /**
     * Creates an {@link OutputStream} that can be used to save an AES encrypted {@link File}
     * with the given {@link IvParameterSpec}.
     *
     * @param file to be used
     * @param iv   a 128-bit value
     * @return a stream that encrypts what is written to it
     * @throws SymmetricCipherException
     */
    private OutputStream getEncryptedOS(String file, IvParameterSpec iv) throws SymmetricCipherException {
        OutputStream plainOutputStream = null;
        try {
            plainOutputStream = getFileOutputStream(file);
            // File layout is 32 placeholder bytes for the HMAC, then the 16-byte IV, then the
            // ciphertext. The placeholder is overwritten with the real hash when the stream is
            // closed.
            plainOutputStream.write(new byte[HMAC_HASH_SIZE]);
            plainOutputStream.write(iv.getIV());
            Cipher aesCipher = Cipher.getInstance(CIPHER_SPEC);
            aesCipher.init(Cipher.ENCRYPT_MODE, getSecretKey(), iv);
            // The HMAC is computed over the plaintext written to this stream, before it is
            // encrypted. It is patched into the start of the file when the stream is closed.
            return new AESHMACOutputStream(new File(file), new CipherOutputStream(plainOutputStream, aesCipher));
        } catch (IOException | GeneralSecurityException ex) {
            // On failure the file stream is closed, but a partly written or empty file may stay on
            // disk.
            IOUtils.closeQuietly(plainOutputStream);
            throw new SymmetricCipherException(ex);
        }
    }

    @Override
    public String decrypt(String string) throws SymmetricCipherException {
        final byte[] encryptedBytes = StringUtility.decode(string);
        final String value = StringUtility.aesDecrypt(getSecretKey(), encryptedBytes);
        if (value == null) {
            throw new SymmetricCipherException("Unable to decrypt string");
        }
        return value;
    }

    @Override
    public String encrypt(final String string) throws SymmetricCipherException {
        return StringUtility.encode(StringUtility.aesEncrypt(getSecretKey(), string));
    }


    /**
     * The stream is closed here only on failure. On success the caller owns it and must close it.
     */
    @Override
    public AESHMACInputStream load(final String fileName) throws SymmetricCipherException {
        InputStream is = null;
        try {
            is = getFileInputStream(fileName);
            return load(is);
        } catch (IOException ex) {
            IOUtils.closeQuietly(is);
            throw new SymmetricCipherException(ex);
        }
    }

    @Override
    public AESHMACInputStream load(final InputStream is) throws SymmetricCipherException {
        // IV length equals the 16-byte key size, which is also the AES block size.
        byte[] iv = new byte[DEFAULT_KEY_BYTES];
        byte[] expectedHash = new byte[HMAC_HASH_SIZE];
        try {
            // A single read() may return fewer bytes than asked for even on a valid stream. That
            // is fine for files, but a short read from a slow stream would be rejected here.
            final int hashBytesRead = is.read(expectedHash);
            if (hashBytesRead < HMAC_HASH_SIZE) {
                // we need the proper length here
                throw new SymmetricCipherException("Encrypted file was not encrypted with this class.");
            }
            final int ivBytesRead = is.read(iv);
            if (ivBytesRead < DEFAULT_KEY_BYTES) {
                // we need the proper length here
                throw new SymmetricCipherException("Encrypted file was not encrypted with this class.");
            }
            Cipher aesCipher = Cipher.getInstance(CIPHER_SPEC);
            aesCipher.init(Cipher.DECRYPT_MODE, getSecretKey(), new IvParameterSpec(iv));
            // The caller owns the returned stream. isValid() can only be trusted after the stream
            // has been read to its end.
            return new AESHMACInputStream(expectedHash, new CipherInputStream(is, aesCipher));
        } catch (IOException | GeneralSecurityException ex) {
            throw new SymmetricCipherException(ex);
        }
    }

    @Override
    public void store(final InputStream inputStream, final String file) throws SymmetricCipherException {
        try {
            // Every store gets its own IV, so storing the same input twice gives different bytes.
            final IvParameterSpec iv = new IvParameterSpec(new SecureRandom().generateSeed(DEFAULT_KEY_BYTES));
            try (OutputStream outputStream = getEncryptedOS(file, iv)) {
                IOUtils.copy(inputStream, outputStream);
            }
        } catch (Exception exception) {
            throw new SymmetricCipherException(exception);
        }
    }

    @Override
    public String getKeyAlias() {
        return keyAlias;
    }

    public void setKeyAlias(String keyAlias) {
        this.keyAlias = keyAlias;
    }

    /**
     * Extends the InputStream returned by {@link AES#load(InputStream)}
     * to provide validation helper methods.
     */
    public class AESHMACInputStream extends HMACInputStream {

        /**
         * The expected HMAC SHA-256 hash.
         */
        private final byte[] expectedHash;

        /**
         * Sets up the instance
         *
         * @param expectedHash to use in {@link AESHMACInputStream#isValid()}
         * @param in           the {@link InputStream} to wrap
         * @throws SymmetricCipherException if an unexpected error occurs
         */
        protected AESHMACInputStream(byte[] expectedHash, InputStream in)
                throws SymmetricCipherException {

            super(AES.this.getSecretKey(), HMAC_SPEC, in);
            this.expectedHash = expectedHash;
        }

        /**
         * Checks whether or not the {@link #expectedHash} is the same as
         * that calculated by {@link #getHash()}. This will only return
         * a valid value when the underlying {@link InputStream} has been
         * completely read.
         *
         * @return true when the hashes match
         * @throws FoundationInvalidStateException if this method is called
         *                                         before the underlying stream has been completely read
         */
        public boolean isValid() throws FoundationInvalidStateException {
            // A null hash means the underlying stream has not been read to its end yet.
            if (getHash() == null) {
                throw new FoundationInvalidStateException();
            }
            // For a file shorter than the header, load() has already rejected it. A wrong key or
            // changed ciphertext gives a different hash here.
            return Arrays.equals(expectedHash, getHash());
        }
    }

    /**
     * Extends the {@link HMACOutputStream} to insert the final SHA-256
     * hash at the start of the file when {@link #close()} is called.
     */
    public class AESHMACOutputStream extends HMACOutputStream {

        /**
         * The File used by the underlying OutputStream. This is used
         * to write the final hash to the beginning of the file when
         * {@link AESHMACOutputStream#close()} is called.
         */
        private final File file;

        /**
         * Sets up the instance
         *
         * @param file to write the final hash to
         * @param out  the {@link OutputStream} to wrap
         * @throws SymmetricCipherException if an unexpected error occurs
         */
        protected AESHMACOutputStream(File file, OutputStream out) throws SymmetricCipherException {
            // The file reference must be the same path as the stream being written, because
            // close() reopens it by name to patch the hash.
            super(AES.this.getSecretKey(), HMAC_SPEC, out);

            this.file = file;
        }

        @Override
        public void close() throws IOException {
            // since we will be reading the file, we must first close
            // the underlying CipherOutputStream
            super.close();

            // now that the file has been completely saved, overwrite the empty
            // hash at the beginning of the file so the hashes will match when read
            try (RandomAccessFile raf = new RandomAccessFile(file, "rwd")) {
                raf.seek(0);
                for (byte b : getHash()) {
                    raf.write(b);
                }
            }
        }
    }

    /**
     * Creates an OutputStream to the given {@code file}. An existing
     * {@code file} is deleted first.
     *
     * @param file path of the file to create
     * @return a stream writing to the new file
     * @throws IOException if the file cannot be replaced or created
     */
    protected OutputStream getFileOutputStream(String file) throws IOException {
        final File f = new File(file);
        // Deleting first means a failed write never leaves an old, valid file in place.
        if (f.exists()) {
            // let's remove this file
            final boolean canDelete = f.delete();
            if (!canDelete) {
                throw new IOException(String.format("File %s already exists and cannot be overwritten", file));
            }
        }
        final boolean createNewFile = f.createNewFile();
        if (!createNewFile) {
            throw new IOException(String.format("Failed to create file '%s'", file));
        }
        return new FileOutputStream(f);
    }

    /**
     * Attempts to read the file from the file system and then
     * from the classpath if not found or not readable there.
     *
     * @param file to read
     * @return an {@link InputStream} to the given {@link File}
     * @throws FileNotFoundException if the {@code file} cannot be found
     */
    protected InputStream getFileInputStream(String file) throws FileNotFoundException {
        final File target = new File(file);
        InputStream inputStream;
        // The file system takes precedence over the classpath. An unreadable file on disk falls
        // through to a classpath lookup of the same name.
        if (target.exists() && target.canRead()) {
            inputStream = new FileInputStream(file);
        } else {
            inputStream = getClass().getClassLoader().getResourceAsStream(file);
            if (inputStream == null) {
                throw new FileNotFoundException(String.format("File '%s' cannot be found in classpath or in filesystem", file));
            }
        }
        return inputStream;
    }
}
