package com.mitebex.foundation.utility;

/**
 * An enum whose constants each stand for a number, as stored; {@link ReverseEnumMap} finds the
 * constant of a number.
 */
public interface EnumConverter<E extends Enum<E> & EnumConverter<E>> {

	/**
	 * @return the number this constant stands for.
	 */
	short convert();
}
