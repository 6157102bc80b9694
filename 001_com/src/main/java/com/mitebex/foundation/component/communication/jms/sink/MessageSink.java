package com.mitebex.foundation.component.communication.jms.sink;

/**
 * A MessageSink is responsible for receiving typed JMS messages
 * (or whatever T is needed to be typed as).  Although process()
 * throws a general Exception, a MessageSink should try to wrap
 * other exceptions it may receive in a RuntimeException and propogate that.
 *
 */
public interface MessageSink<T> {
	/**
	 * Processes a received message.
	 *
	 * @param message The non-null message to be processed.
	 */
	void process(T message) throws Exception;

	/**
	 * Frees any resources that are held by the MessageSink.
	 */
	void cleanup();
}
