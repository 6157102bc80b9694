/*
 * Wraps a UniversalTripleDES cipher that must be supplied through setCipher before use. encode
 * encrypts the message and then encodes the resulting bytes with StringUtility.encode. decode
 * reverses these steps in the opposite order.
 */
package com.mitebex.foundation.licensing;

import com.mitebex.foundation.security.SymmetricCipherException;
import com.mitebex.foundation.security.UniversalTripleDES;
import com.mitebex.foundation.utility.StringUtility;

import java.io.IOException;

public class MessageCipher {

	/**
	 * Null until setCipher runs, so encode or decode would throw a NullPointerException.
	 */
	private UniversalTripleDES cipher;

	public MessageCipher() {
	}

	/**
	 * @return the cipher
	 */
	public UniversalTripleDES getCipher() {
		return cipher;
	}

	/**
	 * @param cipher
	 *            the cipher to set
	 */
	public void setCipher(UniversalTripleDES cipher) {
		this.cipher = cipher;
	}

	public String encode(String message) throws SymmetricCipherException {
		return StringUtility.encode(getCipher().encrypt(message).getBytes());
	}

	public String decode(String message) throws SymmetricCipherException,
			IOException {
		return getCipher().decrypt(new String(StringUtility.decode(message)));
	}
}
