package com.mitebex.apex.model.messaging;

/**
 * Used to record for why an enhanced message notification ended
 *
 */
public enum EnhancedMessageCompletionStatus {
	/** 
	 * Notification completed normally 
	 **/
	COMPLETED,
	/** Notification terminated due to a timeout */
	TIMEOUT,
	/** User halted the notification */
	HALT
}
