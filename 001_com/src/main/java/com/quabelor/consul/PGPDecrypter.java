/*
 * Loads a PGP secret key ring once at startup and uses it to decrypt PGP messages into text. As a
 * Spring InitializingBean, its setters must run before afterPropertiesSet, which reads the armored
 * key file only when gpgEnabled is true. decrypt finds the encrypted-data list, and decryptData
 * picks the first packet whose key is in the ring. decrypt then strips an optional compression
 * layer and reads the literal data as a string. With gpgEnabled false the ring is never loaded and
 * decrypt refuses to run.
 */
package com.quabelor.consul;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.Security;
import java.util.Iterator;

import org.bouncycastle.bcpg.ArmoredInputStream;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.jcajce.JcaPGPObjectFactory;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePublicKeyDataDecryptorFactoryBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * Class that is responsible for loading the private key file and decrypting PGP encrypted values with it
 */
public class PGPDecrypter implements InitializingBean {

	private static Logger logger = LoggerFactory.getLogger(PGPDecrypter.class);

	/**
	 * Path of an ASCII-armored secret key ring file, read only in afterPropertiesSet.
	 */
	private String privateKeyFile;
	private boolean gpgEnabled;
	/**
	 * Null until afterPropertiesSet has loaded the file with gpgEnabled set.
	 */
	private PGPSecretKeyRingCollection keyRing;

	public void setGpgEnabled(boolean gpgEnabled) {
		this.gpgEnabled = gpgEnabled;
	}

	public void setPrivateKeyFile(String privateKeyFile) {
		this.privateKeyFile = privateKeyFile;
	}

	/**
	 * In order to decrypt, we need to
	 *  load the private key from a file path.
	 */
	public void afterPropertiesSet() {
		if(!gpgEnabled){
			logger.info("Skipping loading of private key. GPG is disabled in application.properties");
			return;
		}

		// Registers the provider that decryptData later selects by the name "BC"; a repeat
		// registration is ignored by Security.addProvider, which then returns -1.
		Security.addProvider(new BouncyCastleProvider());

		// A missing or unreadable file, or bad key data, aborts startup with a RuntimeException.
		try (FileInputStream fis = new FileInputStream(privateKeyFile);
			 BufferedInputStream bis = new BufferedInputStream(fis);
			 InputStream keyIn = new ArmoredInputStream(bis);) {
			keyRing = new PGPSecretKeyRingCollection(PGPUtil.getDecoderStream(keyIn), new JcaKeyFingerprintCalculator());
			logger.info("Successfully loaded private key file: " + privateKeyFile);
		} catch (IOException | PGPException e) {
			throw new RuntimeException("Error loading private key file: " + privateKeyFile, e);
		}
	}

	public boolean isGpgEnabled() {
		return gpgEnabled;
	}

	public void initialize() {}

	/**
	 * Decrypts a PGP encrypted value with the loaded private key and returns the cleartext.
	 */
	public String decrypt(byte[] encryptedValue) {
		// Checked first, so a disabled instance fails before it touches the unloaded key ring.
		if(!gpgEnabled){
			throw new RuntimeException("Cannot decrypt value. GPG needs to be enabled in the application.properties file.");
		}

		try {
			PGPEncryptedDataList encryptedDataList = extractEncryptedDataList(encryptedValue);
			InputStream clearTextStream = decryptData(encryptedDataList);
			JcaPGPObjectFactory clearTextFactory = new JcaPGPObjectFactory(clearTextStream);
			Object message = clearTextFactory.nextObject();

			// Only one compression layer is unwrapped, and a literal data packet must follow it or
			// the message is rejected.
			if (message instanceof PGPCompressedData) {
				PGPCompressedData cData = (PGPCompressedData) message;
				JcaPGPObjectFactory pgpFact = new JcaPGPObjectFactory(cData.getDataStream());
				message = pgpFact.nextObject();
			}

			if (!(message instanceof PGPLiteralData)) {
				throw new RuntimeException("Could not decrypt message. It is not a simple PGP encrypted file.");
			}
			PGPLiteralData ld = (PGPLiteralData) message;

			return readStream(ld.getInputStream());
		} catch (PGPException | IOException e) {
			throw new RuntimeException("Error decrypting value", e);
		}
	}

	private String readStream(InputStream in) throws IOException {
		InputStreamReader reader = new InputStreamReader(in);

		// Reads in 100-char chunks until end of stream, decoding with the platform default
		// charset.
		char[] buffer = new char[100];

		StringBuilder msg = new StringBuilder();

		int read = reader.read(buffer);
		while (read > -1) {
			msg.append(buffer, 0, read);
			read = reader.read(buffer);
		}

		reader.close();

		return msg.toString();
	}

	private InputStream decryptData(PGPEncryptedDataList encryptedDataList) throws PGPException {
		// Retrieve the secret key from the key ring.
		PGPPrivateKey privateKey = null;
		PGPPublicKeyEncryptedData firstDecipherablePacket = null;
		Iterator<?> encryptedDataIter = encryptedDataList.getEncryptedDataObjects();

		// Stops at the first encrypted packet whose key ID is in the ring; packets for other keys
		// are skipped.
		while (privateKey == null && encryptedDataIter.hasNext()) {
			firstDecipherablePacket = (PGPPublicKeyEncryptedData) encryptedDataIter.next();
			PGPSecretKey encryptedKey = keyRing.getSecretKey(firstDecipherablePacket.getKeyID());
			if (encryptedKey == null) {
				continue;
			}
			// Unlocks the secret key with an empty passphrase, so a key in the file protected by
			// any other passphrase fails here with PGPException.
			privateKey = encryptedKey.extractPrivateKey(new JcePBESecretKeyDecryptorBuilder().setProvider("BC").build(new char[0]));
		}

		// Reached when no packet matches a key in the ring, including when the list is empty.
		if (privateKey == null) {
			throw new IllegalArgumentException("Secret key could not be used to decrypt message. The most likely " +
					" reason is that it doesn't match the public key used for encryption.");
		}
		return firstDecipherablePacket.getDataStream(new JcePublicKeyDataDecryptorFactoryBuilder().setProvider("BC").build(privateKey));
	}

	private PGPEncryptedDataList extractEncryptedDataList(byte[] encryptedValue) throws IOException {
		JcaPGPObjectFactory pgpF = new JcaPGPObjectFactory(new ByteArrayInputStream(encryptedValue));
		Object firstPacket = pgpF.nextObject();
		PGPEncryptedDataList encryptedDataList;

		// When the first object is not the list, the next object is taken as the list.
		if (firstPacket instanceof PGPEncryptedDataList) {
			encryptedDataList = (PGPEncryptedDataList) firstPacket;
		} else {
			encryptedDataList = (PGPEncryptedDataList) pgpF.nextObject();
		}

		return encryptedDataList;
	}

}
