package com.mitebex.foundation.utility;

import java.util.Arrays;

/**
 * Set of general purpose tools for arrays.
 */
public class ArrayUtility {

	/**
	 * @return one array holding the elements of the given arrays in order, of the first array's
	 *         component type.
	 */
	@SafeVarargs
	public static <T> T[] asSingleArray(T[]... arrays) {
		int length = 0;
		for (T[] array : arrays) {
			length += array.length;
		}
		final T[] result = Arrays.copyOf(arrays[0], length);
		int offset = arrays[0].length;
		for (int i = 1; i < arrays.length; i++) {
			System.arraycopy(arrays[i], 0, result, offset, arrays[i].length);
			offset += arrays[i].length;
		}
		return result;
	}
}
