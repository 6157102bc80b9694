package com.mitebex.foundation.utility;

/**
 * Checks the form of an email address.
 */
public class EmailValidator {

	/**
	 * @return true if the address has the form of an email address.
	 */
	public static boolean isValid(String address) {
		return org.apache.commons.validator.routines.EmailValidator.getInstance().isValid(address);
	}
}
