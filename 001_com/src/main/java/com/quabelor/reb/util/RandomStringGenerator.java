/*
 * Produces random strings of lowercase letters and digits, with or without spaces, by indexing two
 * lookup tables that a static block fills once.
 */
package com.quabelor.reb.util;

import java.util.Random;

public class RandomStringGenerator {
	/**
	 * Digits at indexes 0-9, letters a-z at 10-35 and a space at 36, so each character has a 1 in
	 * 37 chance of being a space.
	 */
	private static final char[] SYMBOLS = new char[36 + 1];
	private static final char[] SYMBOLS_NOSPACE = new char[36];

	static {
		for (int idx = 0; idx < 10; ++idx)
			SYMBOLS[idx] = (char) ('0' + idx);
		for (int idx = 10; idx < 36; ++idx)
			SYMBOLS[idx] = (char) ('a' + idx - 10);
		SYMBOLS[36] = ' ';
		for (int idx = 0; idx < 10; ++idx)
			SYMBOLS_NOSPACE[idx] = (char) ('0' + idx);
		for (int idx = 10; idx < 36; ++idx)
			SYMBOLS_NOSPACE[idx] = (char) ('a' + idx - 10);
	}

	private final Random numberGenerator = new Random();

	public String generate(int length) {
		// Negative lengths are rejected; zero gives an empty string.
		if (length < 0)
			throw new IllegalArgumentException("length < 0: " + length);

		char buf[] = new char[length];
		for (int idx = 0; idx < buf.length; ++idx)
			buf[idx] = SYMBOLS[numberGenerator.nextInt(SYMBOLS.length)];
		return new String(buf);
	}
	
	/**
	 * Same as generate, but draws only from the 36 letters and digits.
	 */
	public String generateWithoutSpace(int length) {
		if (length < 0)
			throw new IllegalArgumentException("length < 0: " + length);

		char buf[] = new char[length];
		for (int idx = 0; idx < buf.length; ++idx)
			buf[idx] = SYMBOLS_NOSPACE[numberGenerator.nextInt(SYMBOLS_NOSPACE.length)];
		return new String(buf);
	}
		
}
