package com.mitebex.apex.component.notification.response;

import java.util.Date;

/**
 *
 *	Allows the notification adapter to determine if too many invalid response errors have
 *	occurred in quick succession on the same phone number.
 *
 */

public class SimpleSmsFrequentErrorCheckResult {
	private final boolean allowedError;
	private final Date nextAcceptingTime;

	/**
	 * nextAcceptingTime is null whenever the error is allowed.
	 */
	public SimpleSmsFrequentErrorCheckResult(boolean allowedError, Date nextAcceptingTime) {        
		super();
		this.allowedError = allowedError;
		this.nextAcceptingTime = nextAcceptingTime;
	}

	public boolean isAllowedError() {
		return allowedError;
	}

	public Date getNextResponseTime() {
		return nextAcceptingTime;
	}

}
