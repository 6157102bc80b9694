package com.mitebex.apex.component.device.engine.misc;

/**Enum Class for message status 
 */
public enum MessageStatus
{
	/**
	 * Status used when the outcome of a message is not yet known.
	 */
	UNKNOWN,  
	SUCCESS, 
	TIMEOUT, 
	FAILED;
}
