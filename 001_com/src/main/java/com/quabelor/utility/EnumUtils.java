/*
 * Looks up enum constants by name, ignoring case, falling back to a default or null when nothing
 * matches.
 */
package com.quabelor.utility;

import java.util.EnumSet;

public abstract class EnumUtils {
	
	public static <E extends Enum<E>> E getEnum(Class<E> clazz, String s, E defaultValue) {
		for (E en : EnumSet.allOf(clazz)) {
			if (en.name().equalsIgnoreCase(s)) {
				return en;
			}
		}
		return defaultValue;
	}

	public static <E extends Enum<E>> E getEnum(Class<E> clazz, String s) {
		return getEnum(clazz, s, null);
	}

}
