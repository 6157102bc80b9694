package com.mitebex.foundation.utility;

import org.apache.commons.validator.routines.DomainValidator;

/**
 * Set of general purpose tools for internet domain names.
 */
public class DomainUtility {

	/**
	 * @return true if the name is a valid domain name with a known top level domain.
	 */
	public static boolean validateDomainName(String domain) {
		return DomainValidator.getInstance().isValid(domain);
	}
}
