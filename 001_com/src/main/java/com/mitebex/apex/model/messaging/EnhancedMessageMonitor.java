package com.mitebex.apex.model.messaging;

import com.mitebex.apex.model.Person;

/**
 * Links a person who monitors an enhanced message to that message.
 */
public interface EnhancedMessageMonitor {

	/**
	 * Gets the enhanced message for this monitor
	 */
	public abstract EnhancedMessage getEnhancedMessage();

	/**
	 * Sets the enhanced message for this monitor
	 */
	public abstract void setEnhancedMessage(EnhancedMessage enhancedMessage);

	/**
	 * Gets the person monitoring the message
	 */
	public abstract Person getMonitor();

	/**
	 * Sets the person monitoring the message
	 */
	public abstract void setMonitor(Person monitor);

}
