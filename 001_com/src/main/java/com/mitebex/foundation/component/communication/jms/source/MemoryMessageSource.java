/*
 * Takes messages from an in-memory BlockingQueue and keeps the last one taken as outstanding until
 * commitMessage clears it. While it is outstanding, getMessage returns that same object instead of
 * polling. Matching uses reference identity, so only the exact object returned can be committed or
 * rolled back.
 */
package com.mitebex.foundation.component.communication.jms.source;

import com.mitebex.foundation.exceptions.FoundationInvalidArgumentException;
import com.mitebex.foundation.exceptions.FoundationNullArgumentException;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.jms.JMSException;

/**
 * Source of messages implemented with intra-JVM/memory based queues.
 * Doesn't support remote senders.
 *
 */
public class MemoryMessageSource<T> implements MessageSource<T> {

	private BlockingQueue<T> queue;
	private T previousMessage;
	
	public MemoryMessageSource(BlockingQueue<T> queue)	{
		super();
		if(queue == null)	{
			throw new FoundationNullArgumentException("queue");
		}
		setQueue(queue);
	}
	
	
	@Override
	public T getMessage(long timeout) throws TimeoutException, InterruptedException {
		if(timeout < 0)	{
			throw new FoundationInvalidArgumentException("timeout");
		}
		if(getPreviousMessage() != null)	{
			//The previous message has not been committed yet, so return it again
			//instead of retrieving a new one.
			return getPreviousMessage();
		}
		// Waits up to timeout milliseconds; a timeout of 0 returns at once when the queue is
		// empty, and a null result becomes a TimeoutException.
		T message = getQueue().poll(timeout, TimeUnit.MILLISECONDS);
		if(message == null)	{
			throw new TimeoutException();
		}
		setPreviousMessage(message);
		return message;
	}

	@Override
	public void commitMessage(T message) {
		if(message == null)	{
			throw new FoundationNullArgumentException("message");
		}
		// Identity check, not equals: an equal but distinct object is rejected.
		if(message != getPreviousMessage())	{
			throw new FoundationInvalidArgumentException("Message to be committed does not match last message returned.");
		}
		setPreviousMessage(null);
	}

	/**
	 * Rollback leaves the message outstanding, so the next getMessage returns it again; the
	 * message is never put back on the queue.
	 */
	@Override
	public void rollbackMessage(T message) throws JMSException {
		if(message == null)	{
			throw new FoundationNullArgumentException("message");
		}
		if(message != getPreviousMessage())	{
			throw new FoundationInvalidArgumentException("Message to be rolled back does not match last message returned.");
		}
		//Doesn't have to do anything for memory based queues
	}
	

	private void setQueue(BlockingQueue<T> queue) {
		assert queue != null;
		this.queue = queue;
	}

	private BlockingQueue<T> getQueue() {
		assert this.queue != null;
		return queue;
	}

	private T getPreviousMessage() {
		return previousMessage;
	}

	private void setPreviousMessage(T previousMessage) {
		this.previousMessage = previousMessage;
	}


	@Override
	public void cleanup() {
	}

}
