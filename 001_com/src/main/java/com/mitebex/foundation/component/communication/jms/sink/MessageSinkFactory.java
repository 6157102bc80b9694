package com.mitebex.foundation.component.communication.jms.sink;

/**
 * MessageSinkFactory is used as part of the dependency injection pattern
 * to abstract away the need for a class to create it's own MessageSink.
 *
 */
public interface MessageSinkFactory<T> {
	MessageSink<T> createSink();
}
