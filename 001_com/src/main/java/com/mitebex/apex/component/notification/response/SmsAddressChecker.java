package com.mitebex.apex.component.notification.response;

import com.mitebex.foundation.utility.StringUtility;

/**
*
*	Allows the notification adapter to determine if the address of the response is valid
*/
public class SmsAddressChecker {
	final String processed;
	
	public SmsAddressChecker(String address, String regex, String replacement) {
		this.processed = StringUtility.substitutePatternMatches(regex, replacement, address);
	}
	
	public boolean isValidAddress() {
		// A leftover "$" is treated as an unresolved replacement group, marking the address
		// invalid.
		return !processed.contains("$");
	}

	/**
	 * @return the processed
	 */
	public String getProcessed() {
		return processed;
	}

}
