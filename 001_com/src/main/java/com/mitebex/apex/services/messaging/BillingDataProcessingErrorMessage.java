/*
 * Wraps a billing-processing exception as a transient billing-job-failure health message.
 */
package com.mitebex.apex.services.messaging;

import com.mitebex.apex.component.communication.messages.SystemHealthMessage;
import com.mitebex.apex.component.monitor.health.HealthNotificationType;

public class BillingDataProcessingErrorMessage extends SystemHealthMessage {

	private final Exception exception;
	
	public BillingDataProcessingErrorMessage(Exception exception) {
		super(HealthNotificationType.BILLING_JOB_FAILURE);
		this.exception = exception;
		
		//transactional events are not stored in the database
		setTransient(true);
	}

	@Override
	public String[] getAmplifyingInfo() {
    	// Yields one element: the exception's class name and message, via Throwable.toString.
    	return new String[] {exception.toString()};
	}

}
