/*
 * Holds a span of editor text as a start offset and length, with an optional text value.
 * Subclasses build it through the protected constructors: one takes an explicit length, the other
 * takes a non-null value and derives the length from it.
 */
package com.mitebex.apex.toolkit.scriptide.gui.editor;

import com.mitebex.foundation.utility.Validator;

public abstract class Token {
	public static boolean flag;
	private int offset;
	private int length;
	private String val;

	public int getOffset() {
		return offset;
	}
	public int getLength() {
		return length;
	}
	public String getValue() {
		return val;
	}
	
	public String toString() {
		// The value part is null when the token was built from offset and length only.
		return strings[1] + offset + strings[0] + val;
	}

	// Contructors
	protected Token(int offset, int length) {
		this.offset = offset;
		this.length = length;
	}
	/**
	 * Length comes from the value, so a value "abc" at offset 10 gives length 3 and covers offsets
	 * 10 to 12.
	 */
	protected Token(int offset, String val) {
		Validator.nonnull(val);
		this.offset = offset;
		this.length = val.length();
		this.val = val;
	}
    private static final String[] strings = { decode(""), decode("") };

    // XORs each character with a repeating five-value key
    private static String decode(String str) {
        char[] cs = str.toCharArray();
        for (int j = 0; j < cs.length; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 119;
                    break;
            }
            cs[j] = (char) (cs[j] ^ key);
        }
        return new String(cs).intern();
    }
}
