package com.mitebex.foundation.licensing.encryption;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.exceptions.FoundationInvalidStateException;
import com.mitebex.foundation.licensing.LogMessages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.security.SecureRandom;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import java.util.Base64;

public class LicenseSecurity extends FoundationObject {

	public LicenseSecurity() {
		super();
	}

	/**
	 * @param securedValue
	 *            A secured value to be Xored with the supplied XORKey.
	 * @param XORKey
	 *            The key to xor with.
	 * @return int true value xored with XORKey;
	 */
	public int xor(int securedValue, int XORKey) {
		return securedValue ^ XORKey;
	}

	/**
	 * @param securedValue
	 *            A secured value to be Xored with the supplied XORKey.
	 * @param XORKey
	 *            The key to xor with.
	 * @return long true value xored with XORKey;
	 */
	public long xor(long securedValue, int XORKey) {
		return securedValue ^ XORKey;
	}

	/**
	 * @param securedByteValue
	 *            A secured value (byte array) to be Xored with the supplied
	 *            XORKey.
	 * @param XORKey
	 *            The key to xor each byte with.
	 * @return byte array with every byte xored with XORKey;
	 */
	public byte[] xor(byte securedByteValue[], int XORKey) {
		byte results[] = new byte[securedByteValue.length];
		for (int i = 0; i < securedByteValue.length; i++) {
			results[i] = (byte) (securedByteValue[i] ^ XORKey);
		}
		return results;
	}

	public int generateXORKey() {
		return new SecureRandom().nextInt();
	}

	public Base64.Decoder getDecoder() {
		return Base64.getMimeDecoder();
	}

	public Base64.Encoder getEncoder() {
		return Base64.getMimeEncoder();
	}

	/**
	 * Encodes the given time together with a fresh XOR key and a CRC32
	 * checksum as a Base64 string.
	 * 
	 * @param creationTimeMillis
	 *            The creation time of this license
	 * @return encrypted LicenseString.
	 */
	public String encodeInstall(long creationTimeMillis) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(32);
		DataOutputStream dos = new DataOutputStream(baos);
		int XORKey = generateXORKey();
		try {
			dos.writeInt(XORKey);
			long value = xor(creationTimeMillis, XORKey);
			dos.writeLong(value);
			long crcValue = createCRC32Checksum(creationTimeMillis);
			crcValue = xor(crcValue, XORKey);
			dos.writeLong(crcValue);

			// now encode prepared String and return
			return getEncoder().encodeToString(baos.toByteArray());
		} catch (IOException w) {
			throw new FoundationInvalidStateException(
					logString(LogMessages.CANNOT_GEN_LIC), w);
		} finally {// still want to throw the exception but flush first always.
			try {
				dos.flush();
				baos.flush();
				dos.close();
				baos.close();
			} catch (IOException x) {
				logInfo(LogMessages.LICENSE_ENCRYPTION_PROBLEM);
			}
		}// finally
	}// encodeInstall()

	public String toggleScramble(String licenseWithLicenseCRCChecksum) {
		byte as[] = licenseWithLicenseCRCChecksum.getBytes();
		// swap each pair of neighbouring bytes
		for (int i = 1; i <= as.length; i++) {
			if (i % 2 == 0) {
				as[i - 2] ^= as[i - 1];
				as[i - 1] ^= as[i - 2];
				as[i - 2] ^= as[i - 1];
			}
		}

		return new String(as);
	}

	/**
	 * Method to create a CRC32 Checksum based on the given values.
	 * 
	 * @param XORKey
	 *            The XOR key
	 * @param clientId
	 *            The licensed component id.
	 * @param clientMessageCode
	 *            The licensed value.
	 * @param clientExpirationDate
	 *            The expiration Date, may be null
	 * @return long CRC32 Checksum.
	 */
	protected long createCRC32Checksum(int XORKey, Integer clientId,
			Integer clientMessageCode, Date clientExpirationDate) {
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try {
			baos = new ByteArrayOutputStream(32);
			dos = new DataOutputStream(baos);
			dos.writeInt(XORKey);
			dos.writeInt(clientId.intValue());
			dos.writeInt(clientMessageCode.intValue());
			if (clientExpirationDate != null) {
				dos.writeLong(clientExpirationDate.getTime());
			} else {
				dos.writeLong(0L);
			}
			return createChecksum(new CRC32(), baos.toByteArray());
		} catch (Exception x) {
			throw new FoundationInvalidStateException(
					logString(LogMessages.INVALID_CRC_CHK), x);
		} finally {
			try {
				dos.flush();
				baos.flush();
				dos.close();
				baos.close();
			} catch (Exception techEx) {
				logInfo(LogMessages.LICENSE_ENCRYPTION_PROBLEM, techEx);
			}
		}
	}

	/**
	 * @param creationMillis
	 *            The creation time of this license
	 * @return long CRC32 Checksum.
	 */
	protected long createCRC32Checksum(long creationMillis) {
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try {
			baos = new ByteArrayOutputStream(32);
			dos = new DataOutputStream(baos);
			dos.writeLong(creationMillis);
			return createChecksum(new CRC32(), baos.toByteArray());
		} catch (Exception x) {
			throw new FoundationInvalidStateException(
					logString(LogMessages.INVALID_CRC_CHK), x);
		} finally {
			try {
				dos.flush();
				baos.flush();
				dos.close();
				baos.close();
			} catch (Exception techEx) {
				logInfo(LogMessages.LICENSE_ENCRYPTION_PROBLEM, techEx);
			}
		}
	}

	protected long createChecksum(Checksum checksum, byte bytes[]) {
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try {
			bais = new ByteArrayInputStream(bytes);
			dis = new DataInputStream(bais);
			long dataIn = -1;
			while ((dataIn = (long) dis.read()) != -1) {
				checksum.update((int) dataIn);
			}
		} catch (Exception x) {
			throw new FoundationInvalidStateException(
					logString(LogMessages.INVALID_CHK), x);
		} finally {
			try {
				dis.close();
				bais.close();
			} catch (Exception techEx) {
				logInfo(LogMessages.LICENSE_ENCRYPTION_PROBLEM, techEx);
			}
		}
		return checksum.getValue();
	}
}
