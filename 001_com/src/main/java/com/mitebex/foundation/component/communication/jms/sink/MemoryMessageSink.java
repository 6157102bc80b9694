package com.mitebex.foundation.component.communication.jms.sink;

import com.mitebex.foundation.exceptions.FoundationNullArgumentException;

import java.util.concurrent.BlockingQueue;

/**
 * A simple sink that takes any received properly-typed messages and inserts them
 * into a supplied blocking queue to be processed.  Assuming that the supplied
 * blocking queue is of finite capacity, or controlled in some other way, this
 * should be the mechanism to throttle the number of messages received by this
 * application.
 *
 */
public class MemoryMessageSink<T> implements MessageSink<T> {
	private BlockingQueue<T> queue;

	/**
	 * Constructs a new sink that places all received messages into the supplied
	 * queue.  Note that processing a message blocks until the queue has room
	 * for it.
	 *
	 * @param queue A non-null blocking queue for message insertion.
	 */
	public MemoryMessageSink(BlockingQueue<T> queue) {
		if (queue == null)
			throw new FoundationNullArgumentException("queue");

		this.queue = queue;
	}

	/**
	 * @see com.mitebex.foundation.component.communication.jms.sink.MessageSink#cleanup()
	 */
	public void cleanup() {
	}

	/**
	 * @see MessageSink#process(Object)
	 */
	public void process(T message) throws InterruptedException {
		if (message == null)
			throw new FoundationNullArgumentException("message");

		queue.put(message);
	}
}
