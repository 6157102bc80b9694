package com.mitebex.foundation.utility;

import com.mitebex.foundation.exceptions.FoundationInvalidArgumentException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.crypto.Cipher;

/**
 * Set of general purpose tools for checking, formatting, encoding and encrypting strings.
 */
public class StringUtility {

	/** The character set used to turn strings into bytes and back. */
	private static final String CHARSET = "UTF-8";

	/** The cipher transformation used by aesEncrypt and aesDecrypt. */
	private static final String AES_SPEC = "AES/ECB/PKCS5Padding";

	/** The digest used by encrypt. */
	private static final String DIGEST_SPEC = "MD5";

	/** The number of bytes of a generated salt. */
	private static final int SALT_BYTES = 16;

	/** The characters of a generated alias key. */
	private static final String ALIAS_KEY_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * The smallest character encoding in which a text can be sent: 7-bit (ASCII), 8-bit
	 * (Latin-1) or 16-bit (Unicode).
	 */
	public enum Encoding {
		SEVEN_BIT, EIGHT_BIT, UNICODE
	}

	/**
	 * @return true if the string is null or holds only whitespace.
	 */
	public static boolean isEmptyString(String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * Throws the given exception if the string is null or holds only whitespace.
	 */
	public static void checkEmptyString(String value, RuntimeException exception) {
		if (isEmptyString(value)) {
			throw exception;
		}
	}

	/**
	 * Throws a {@link FoundationInvalidArgumentException} with the given message if the string
	 * is null or holds only whitespace.
	 */
	public static void checkEmptyString(String value, String message) {
		checkEmptyString(value, new FoundationInvalidArgumentException(message));
	}

	/**
	 * Trims the string.
	 *
	 * @return the trimmed string, or null if it is null or holds only whitespace.
	 */
	public static String normalize(String value) {
		return isEmptyString(value) ? null : value.trim();
	}

	/**
	 * Turns an enum constant name such as "FIRST_NAME" into "First Name".
	 */
	public static String getFormattedEnumName(String name) {
		if (name == null) {
			return null;
		}
		final StringBuilder result = new StringBuilder();
		for (String word : name.split("_")) {
			if (word.length() == 0) {
				continue;
			}
			if (result.length() > 0) {
				result.append(' ');
			}
			result.append(initialUpperCase(word));
		}
		return result.toString();
	}

	/**
	 * Turns a name into one that can stand in a host name: every character other than a letter,
	 * a digit or a hyphen becomes a hyphen.
	 */
	public static String getHostNameSafeString(String name) {
		return name == null ? null : name.replaceAll("[^A-Za-z0-9-]", "-");
	}

	/**
	 * @return the string with its first character in upper case and the rest in lower case.
	 */
	public static String initialUpperCase(String value) {
		if (isEmptyString(value)) {
			return value;
		}
		return value.substring(0, 1).toUpperCase() + value.substring(1).toLowerCase();
	}

	/**
	 * @return the string of each element of the array, in order.
	 */
	public static List<String> asStringList(Object[] values) {
		final List<String> result = new ArrayList<String>();
		if (values != null) {
			for (Object value : values) {
				result.add(value == null ? null : value.toString());
			}
		}
		return result;
	}

	/**
	 * Joins the elements of a collection, separated by the delimiter.
	 */
	public static String join(Collection<?> values, String delimiter) {
		return join(values, delimiter, "");
	}

	/**
	 * Joins the elements of a collection, each enclosed in the quote, separated by the delimiter.
	 */
	public static String join(Collection<?> values, String delimiter, String quote) {
		final StringBuilder result = new StringBuilder();
		if (values != null) {
			for (Iterator<?> it = values.iterator(); it.hasNext();) {
				result.append(quote).append(it.next()).append(quote);
				if (it.hasNext()) {
					result.append(delimiter);
				}
			}
		}
		return result.toString();
	}

	/**
	 * @return the string enclosed in double quotes.
	 */
	public static String quote(String value) {
		return "\"" + value + "\"";
	}

	/**
	 * @return the string enclosed in double quotes if it contains whitespace, else the string.
	 */
	public static String quoteIfContainsWhitespace(String value) {
		return containsWhitespace(value) ? quote(value) : value;
	}

	/**
	 * @return true if the string contains a whitespace character.
	 */
	public static boolean containsWhitespace(String value) {
		if (value != null) {
			for (int i = 0; i < value.length(); i++) {
				if (Character.isWhitespace(value.charAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Collapses each run of whitespace into one space and trims the ends.
	 */
	public static String removeExtraSpaces(String value) {
		return value == null ? null : value.trim().replaceAll("\\s+", " ");
	}

	/**
	 * @return true if the string is not empty and holds only digits.
	 */
	public static boolean isDigits(String value) {
		if (value == null || value.length() == 0) {
			return false;
		}
		for (int i = 0; i < value.length(); i++) {
			if (!Character.isDigit(value.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return true if one of the strings equals the value, ignoring case.
	 */
	public static boolean containsIgnoreCase(Collection<String> values, String value) {
		for (String each : values) {
			if (each == null ? value == null : each.equalsIgnoreCase(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * If the whole input matches the regular expression, returns the replacement with its group
	 * references ($1, ...) filled from the match; otherwise returns the replacement unchanged.
	 */
	public static String substitutePatternMatches(String regex, String replacement, String input) {
		final Matcher matcher = Pattern.compile(regex).matcher(input);
		if (matcher.matches()) {
			return matcher.replaceFirst(replacement);
		}
		return replacement;
	}

	/**
	 * @return the smallest encoding that holds every character of the text.
	 */
	public static Encoding getEncoding(String text) {
		Encoding result = Encoding.SEVEN_BIT;
		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				final char c = text.charAt(i);
				if (c > 0xFF) {
					return Encoding.UNICODE;
				}
				if (c > 0x7F) {
					result = Encoding.EIGHT_BIT;
				}
			}
		}
		return result;
	}

	/**
	 * @return the bytes as upper case hexadecimal digits.
	 */
	public static String getHex(byte[] bytes) {
		final StringBuilder result = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			result.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]);
		}
		return result.toString();
	}

	/**
	 * @return the CRC32 checksum of the string's bytes in the given encoding, in hexadecimal.
	 */
	public static String getChecksum(String value, String encoding) throws UnsupportedEncodingException {
		final CRC32 crc = new CRC32();
		crc.update(value.getBytes(encoding));
		return Long.toHexString(crc.getValue());
	}

	/**
	 * @return true if the checksum is that of the string's bytes in the given encoding.
	 */
	public static boolean isValidChecksum(String value, String encoding, String checksum) throws UnsupportedEncodingException {
		return checksum != null && getChecksum(value, encoding).equalsIgnoreCase(checksum);
	}

	/**
	 * @return the bytes in Base64.
	 */
	public static String encode(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * @return the bytes of a Base64 string.
	 */
	public static byte[] decode(String value) {
		return Base64.getDecoder().decode(value);
	}

	/**
	 * @return a new random salt.
	 */
	public static byte[] generateSaltBytes() {
		final byte[] salt = new byte[SALT_BYTES];
		RANDOM.nextBytes(salt);
		return salt;
	}

	/**
	 * One-way encrypts a secret: the MD5 digest of the salt followed by the secret's bytes, in
	 * Base64.
	 */
	public static String encrypt(String value, byte[] saltBytes) {
		try {
			final MessageDigest digest = MessageDigest.getInstance(DIGEST_SPEC);
			if (saltBytes != null) {
				digest.update(saltBytes);
			}
			return encode(digest.digest(value.getBytes(CHARSET)));
		} catch (GeneralSecurityException | UnsupportedEncodingException e) {
			throw ExceptionUtility.recastToRuntime(e);
		}
	}

	/**
	 * @return a random key of letters and digits of the given length.
	 */
	public static String generateRandomAliasKey(int size) {
		final StringBuilder result = new StringBuilder(size);
		for (int i = 0; i < size; i++) {
			result.append(ALIAS_KEY_CHARACTERS.charAt(RANDOM.nextInt(ALIAS_KEY_CHARACTERS.length())));
		}
		return result.toString();
	}

	/**
	 * Encrypts the string with AES under the key.
	 *
	 * @return the encrypted bytes.
	 */
	public static byte[] aesEncrypt(Key key, String value) {
		try {
			final Cipher cipher = Cipher.getInstance(AES_SPEC);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) {
			throw ExceptionUtility.recastToRuntime(e);
		}
	}

	/**
	 * Decrypts bytes that aesEncrypt made under the key.
	 *
	 * @return the string, or null if the bytes can't be decrypted with the key.
	 */
	public static String aesDecrypt(Key key, byte[] encrypted) {
		try {
			final Cipher cipher = Cipher.getInstance(AES_SPEC);
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			return null;
		}
	}
}
