package com.mitebex.foundation.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

import java.util.Base64;

/**
 * TripleDES Properties encrypter
 */
public class TripleDES
implements SymmetricCipher {
	
	/**
	 * Class logger
	 */
	private static final Logger LOGGER = Logger.getLogger(TripleDES.class);
	
	private static final String CIPHER_SPEC = "DESede";

	private static final String DEFAULT_KEY_ALIAS = "TripleDES Cipher Key";

	private static final int DEFAULT_KEY_SIZE = 112;

	private static final String DEFAULT_KEYSTORE_TYPE = "JCEKS";

	private String keyStore;
	
	private String keyAlias;

	private int keySize;

	private char[] keyPassword;

	private String keyStoreType;

	private SecretKey secretKey;

	/**
	 * Creates a new <code>TripleDES</code> instance with default 
	 * keyAlias, keysize and keystore type.
	 * 
	 * @throws SymmetricCipherException
	 */
	public TripleDES() throws SymmetricCipherException {
		setKeyAlias(DEFAULT_KEY_ALIAS);
		setKeySize(DEFAULT_KEY_SIZE);
		setKeyStoreType(DEFAULT_KEYSTORE_TYPE);
	}

	/**
	 * Stores the (encrypted) given <code>Properties</code> object to the 
	 * given file.
	 * 
	 * @param cipherProperties The <code>Properties</code> object to encrypt
	 * @param outputFile The encrypted output file
	 * @throws SymmetricCipherException For cryptographic 
	 * 		errors
	 */
	@Override
	public void storeProperties(Properties cipherProperties, String outputFile)
			throws SymmetricCipherException {

		try {
			
			Cipher desCipher = Cipher.getInstance(CIPHER_SPEC);
			desCipher.init(Cipher.ENCRYPT_MODE, getSecretKey());
			
			FileOutputStream fileOutputStream = new FileOutputStream(
					outputFile);
			CipherOutputStream cipherOutputStream = 
				new CipherOutputStream(fileOutputStream, desCipher);
			cipherProperties.store(cipherOutputStream, null);

			cipherOutputStream.close();
		} catch (Exception exception) {
			throw new SymmetricCipherException(exception);
		}
		
	}

	/**
	 * Store the <code>InputStream</code> to the given file. This method
	 * enables encryption of a byte[], File, or InputStream to the API's
	 * underlying cipher file format.
	 * 
	 * @param is
	 *            InputStream The InputStream to write
	 * @param outputFile
	 *            The file in which to store the <code>is</code>
	 * @throws SymmetricCipherException
	 *             For cryptographic errors
	 */
	public void store(
			InputStream is, 
			String outputFile)
	throws 
		SymmetricCipherException {
		try {

			Cipher desCipher = Cipher.getInstance(CIPHER_SPEC);
			desCipher.init(Cipher.ENCRYPT_MODE, getSecretKey());

			FileOutputStream fileOutputStream = 
				new FileOutputStream(outputFile);
			CipherOutputStream cipherOutputStream = 
				new CipherOutputStream(fileOutputStream, desCipher);
			IOUtils.copy(is, cipherOutputStream);
			cipherOutputStream.close();
		} catch (Exception exception) {
			throw new SymmetricCipherException(exception);
		}
	}

	/**
	 * Load the file into an <code>InputStream</code>. This method enables 
	 * decryption of the API's underlying cipher file format into any 
	 * requested format.
	 * 
	 * @param inputFile
	 *            The file to load
	 * @return The InputStream
	 * @throws SymmetricCipherException
	 *             For cryptographic errors
	 */
	public InputStream load(
			String inputFile) 
	throws 
		SymmetricCipherException {

		try {
			Cipher desCipher = Cipher.getInstance(CIPHER_SPEC);
			desCipher.init(Cipher.DECRYPT_MODE, this.getSecretKey());

			InputStream inputStream;
			File tempFile = new File(inputFile);
			if (tempFile.exists()) {
				inputStream =
					new FileInputStream(inputFile);
			} else {
				inputStream = this.getClass().getClassLoader().
					getResourceAsStream(inputFile);
			}
			
			CipherInputStream cipherInputStream = 
				new CipherInputStream(inputStream, desCipher);
			
			return cipherInputStream;
		} catch (Exception exception) {
			throw new SymmetricCipherException(exception);
		}

	}

	/**
	 * Wraps an encrypted <code>InputStream</code> into one that decrypts
	 * what is read from it.
	 * 
	 * @param encryptedInputStream
	 *            The stream in the API's underlying cipher format
	 * @return The decrypting InputStream
	 * @throws SymmetricCipherException
	 *             For cryptographic errors
	 */
	public InputStream load(
			InputStream encryptedInputStream) 
	throws 
		SymmetricCipherException {

		try {
			Cipher desCipher = Cipher.getInstance(CIPHER_SPEC);
			desCipher.init(Cipher.DECRYPT_MODE, this.getSecretKey());

			return new CipherInputStream(encryptedInputStream, desCipher);
		} catch (Exception exception) {
			throw new SymmetricCipherException(exception);
		}
	}

	/**
	 * Loads and decrypts the given file into a 
	 * <code>java.util.Properties</code> object.
	 * 
	 * @param inputFilename The input file
	 * @return The plaintext Properties object
	 * @throws SymmetricCipherException For cryptographic 
	 * 		errors
	 */
	@Override
	public Properties loadProperties(String inputFilename)
			throws SymmetricCipherException {

		try {
			Cipher desCipher = Cipher.getInstance(CIPHER_SPEC);
			desCipher.init(Cipher.DECRYPT_MODE, getSecretKey());

			InputStream inputStream;
			File inputFile = new File(inputFilename);
			if (inputFile.exists()) {
				inputStream =
					new FileInputStream(inputFilename);
			} else {
				inputStream = this.getClass().getClassLoader().
					getResourceAsStream(inputFilename);
				if (inputStream == null) {
					LOGGER.error("Resource " + inputFilename + " was not found");
				}
			}
			
			CipherInputStream cipherInputStream = 
				new CipherInputStream(inputStream, desCipher);	
			Properties propertiesReturned = new Properties();
			propertiesReturned.load(cipherInputStream);

			// done reading input - close it
			cipherInputStream.close();

			return propertiesReturned;
		} catch (Exception exception) {
			throw new SymmetricCipherException(exception);
		}

	}

	/**
	 * Decrypt the given string
	 * 
	 * @param encryptedString The encrypted text
	 * @return java.lang.String The cleartext
	 * @throws SymmetricCipherException For cryptographic 
	 * 		errors
	 */
	@Override
	public String decrypt(String encryptedString)
			throws SymmetricCipherException {

		try {
			Cipher desCipher = Cipher.getInstance(CIPHER_SPEC);
			desCipher.init(Cipher.DECRYPT_MODE, getSecretKey());

			byte[] encryptedByteArray = 
				getBase64Decoder().decode(encryptedString);
			byte[] clearByteArray = desCipher.doFinal(encryptedByteArray);
			return new String(clearByteArray);
		} catch (Exception exception) {
			throw new SymmetricCipherException(exception);
		}

	}

	/**
	 * Encrypt the given string
	 * 
	 * @param cleartext
	 *            The cleartext to encrypt
	 * @return java.lang.String The encrypted text
	 * @throws SymmetricCipherException
	 *             For cryptographic errors
	 */
	@Override
	public String encrypt(String cleartext) throws SymmetricCipherException {

		try {
			Cipher desCipher = Cipher.getInstance(CIPHER_SPEC);
			desCipher.init(Cipher.ENCRYPT_MODE, getSecretKey());
			
			byte[] clearByteArray = cleartext.getBytes();
			byte[] encryptedByteArray = desCipher.doFinal(clearByteArray);
			String returnValue = 
				getBase64Encoder().encodeToString(encryptedByteArray);

			return returnValue;
		} catch (Exception exception) {
			throw new SymmetricCipherException(exception);
		}

	}

	/**
	 * Generates a new 3DES <code>Key</code>. Called when a new Key is 
	 * needed for the cipher.
	 * 
	 * @param outputDirectory
	 *            The directory in which to store the keystore file
	 * @throws SymmetricCipherException
	 *             For NoSuchAlgorithmExceptions, etc
	 * @see javax.crypto.KeyGenerator
	 * @see java.security.KeyStore
	 */
	protected void generateKey(String outputDirectory)
			throws SymmetricCipherException {
		try {
			KeyGenerator keygen = KeyGenerator.getInstance(CIPHER_SPEC);
			keygen.init(getKeySize());
			SecretKey desKey = keygen.generateKey();

			KeyStore keyStore = KeyStore.getInstance(getKeyStoreType());

			// Empty keystore is needed to init.
			keyStore.load(null, null);
			KeyStore.SecretKeyEntry keyEntry = 
				new KeyStore.SecretKeyEntry(desKey);
			KeyStore.PasswordProtection passwordProtection = 
				new KeyStore.PasswordProtection(this.getKeyPassword());
			keyStore.setEntry(
					this.getKeyAlias(), keyEntry, passwordProtection);

			OutputStream keyStoreStream = 
				new FileOutputStream(outputDirectory
					+ File.separatorChar + getKeyStore());
			keyStore.store(keyStoreStream, this.getKeyPassword());
			keyStoreStream.close();

		} catch (Exception exception) {
			throw new SymmetricCipherException(exception);
		}
	}

	/**
	 * Getter for the keyStore
	 * @return the keyStore
	 */
	public String getKeyStore() {
		return keyStore;
	}

	/**
	 * Setter for the keyStore
	 * @param keyStore the keyStore to set
	 */
	public void setKeyStore(String keyStore) {
		this.keyStore = keyStore;
	}

	/**
	 * Getter for the keyPassword
	 * @return the keyPassword
	 */
	public char[] getKeyPassword() {
		return keyPassword;
	}

	/**
	 * Setter for the keyPassword
	 * @param keyPassword the keyPassword to set
	 */
	public void setKeyPassword(char[] keyPassword) {
		this.keyPassword = keyPassword;
	}

	/**
	 * Method to load the key from class path resources using the instances
	 * keyAlias, keyStore, and keyPassword to locate the key.
	 * 
	 * @throws SymmetricCipherException
	 *             For NoSuchAlgorithmExceptions, etc
	 * @see java.security.KeyStore
	 */
	public void loadKey() throws SymmetricCipherException {
		try {
			KeyStore keyStoreToLoad = 
				KeyStore.getInstance(getKeyStoreType());
			InputStream keyInputStream = this.getClass().getClassLoader().
				getResourceAsStream(getKeyStore());

			if (keyInputStream != null) {
				keyStoreToLoad.load(keyInputStream, getKeyPassword());
				Key key = keyStoreToLoad.getKey(
						getKeyAlias(), getKeyPassword());

				if (key != null && !(key instanceof SecretKey)) {
					LOGGER.error("Key is not a SecretKey.  Key class = " + 
							key.getClass().getName());
					key = new SecretKeySpec(
							key.getEncoded(), key.getAlgorithm());
				}

				setSecretKey((SecretKey)key);
				
				// Check that the Key was in fact found.
				if (getSecretKey() == null) {
					throw new SymmetricCipherException("Key not found.");
				}
			} else {
				throw new SymmetricCipherException(
						"Can't locate Universal Key File.");
			}

		} catch (Exception exception) {
			throw new SymmetricCipherException(exception);
		}
	}

	/**
	 * Gets the base64Decoder with which to decode a string
	 * 
	 * @return Base64.Decoder the base64Decoder to use
	 */
	private Base64.Decoder getBase64Decoder() {
		return Base64.getMimeDecoder();
	}

	/**
	 * Gets the base64Encoder with which to encode a string
	 * 
	 * @return Base64.Encoder the base64Encoder to use
	 */
	private Base64.Encoder getBase64Encoder() {
		return Base64.getMimeEncoder();
	}

	/**
	 * Getter for the keyAlias
	 * @return the keyAlias
	 */
	protected String getKeyAlias() {
		return keyAlias;
	}

	/**
	 * Setter for the keyAlias
	 * @param keyAlias the keyAlias to set
	 */
	protected void setKeyAlias(String keyAlias) {
		this.keyAlias = keyAlias;
	}

	/**
	 * Getter for the keySize
	 * @return int the keySize
	 */
	protected int getKeySize() {
		return keySize;
	}

	/**
	 * Setter for the keySize
	 * @param keySize the keySize to set
	 */
	protected void setKeySize(int keySize) {
		this.keySize = keySize;
	}

	/**
	 * Getter for the keyStoreType
	 * @return the keyStoreType
	 */
	protected String getKeyStoreType() {
		return keyStoreType;
	}

	/**
	 * Setter for the keyStoreType
	 * @param keyStoreType the keyStoreType to set
	 */
	protected void setKeyStoreType(String keyStoreType) {
		this.keyStoreType = keyStoreType;
	}

	/**
	 * Getter for the secretKey
	 * @return SecretKey the secretKey
	 */
	protected SecretKey getSecretKey() {
		return secretKey;
	}

	/**
	 * Setter for the secretKey
	 * @param secretKey the secretKey to set
	 */
	protected void setSecretKey(SecretKey secretKey) {
		this.secretKey = secretKey;
	}
}
