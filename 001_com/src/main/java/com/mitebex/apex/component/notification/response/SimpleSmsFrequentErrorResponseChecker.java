package com.mitebex.apex.component.notification.response;

/**
 * Used to determine if the SMS message was a frequent error.
 * 
 */
public interface SimpleSmsFrequentErrorResponseChecker {
	/**
	 * 
	 * @param errorDuration in hours
	 */
	void setErrorDuration(long errorDuration);

	/**
	 * 
	 * @param numOfErrorsPerDuration the number of errors allowed within the error duration
	 */
	void setNumOfErrorsPerDuration(long numOfErrorsPerDuration);
	
	/**
	 * 
	 * @param deviceString the string that represents the device. Its digits must be able to parse to a long
	 * @return the result telling whether the error is allowed
	 */
	SimpleSmsFrequentErrorCheckResult isAllowableError(String deviceString);
	
	
}
