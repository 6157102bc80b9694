package com.mitebex.foundation.utility;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the constant of an {@link EnumConverter} enum from the number it stands for.
 */
public class ReverseEnumMap<E extends Enum<E> & EnumConverter<E>> {

	private final Map<Short, E> map = new HashMap<Short, E>();

	public ReverseEnumMap(Class<E> enumType) {
		for (E constant : enumType.getEnumConstants()) {
			map.put(constant.convert(), constant);
		}
	}

	/**
	 * @return the constant that stands for the number, or null if none does.
	 */
	public E get(short value) {
		return map.get(value);
	}
}
