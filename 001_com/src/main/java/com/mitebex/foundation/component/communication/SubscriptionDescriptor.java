package com.mitebex.foundation.component.communication;

/**
 * Holds subscription settings with no setters. Nothing is validated, so any field, including the
 * thread sizes, may be null.
 */
public class SubscriptionDescriptor {

	public enum SubscriptionType {
		SINGLE, // provides a single message body upon receive
		AGGREGATE // provides an aggregate message body upon receive, which is used in combination with a strategy
	};

	private String name;
	private String threadPrefix;
	private Integer initialThreadSize;
	private Integer maxThreadSize;
	private String destination;
	private String selector;
	private SubscriptionType type;

	/**
	 * 
	 * @param name the class to create during receive of a message (for the end node to process the message body to a java object)
	 * @param threadPrefix the start of the thread name for identifying purposes
	 * @param initialThreadSize the initial thread pool size
	 * @param maxThreadSize the maximum thread pool size
	 * @param destination the destination that the subscription should subscribe to with jms
	 * @param type enum selection of single or aggregate message receive type
	 * @param selector the message selector for filtered subscription
	 */
	public SubscriptionDescriptor(String name, String threadPrefix,
			Integer initialThreadSize, Integer maxThreadSize, String destination, 
			SubscriptionType type, String selector) {
		// threadPrefix, destination and selector are all Strings, and type sits between
		// destination and selector. Misordered arguments therefore still compile.
		this.name = name;
		this.threadPrefix = threadPrefix;
		this.initialThreadSize = initialThreadSize;
		this.maxThreadSize = maxThreadSize;
		this.destination = destination;
		this.selector = selector;
		this.type = type;
	}

	public String getDestination(){
		return this.destination;
	}

	public String getSelector(){
		return this.selector;
	}

	public SubscriptionType getType(){
		return this.type;
	}

	public String getName() {
		return name;
	}

	public String getThreadPrefix() {
		return threadPrefix;
	}

	public Integer getInitialThreadSize() {
		return initialThreadSize;
	}

	public Integer getMaxThreadSize() {
		return maxThreadSize;
	}
}
