package com.mitebex.foundation.component.communication.jms.source;

import java.util.concurrent.TimeoutException;

/**
 * Interface for the source of messages for consumption.
 *
 */
public interface MessageSource<T> {

	/**
	 * Returns the next message in the queue
	 * 
	 * @param timeout
	 * 		Timeout value in milliseconds for the wait to retrieve the message from the source
	 * @return
	 * 		Returns the next message in the queue
	 * @throws TimeoutException
	 * 		When the message cannot be retrieved before the timeout period
	 * @throws InterruptedException 
	 */
	public T getMessage(long timeout) throws TimeoutException, InterruptedException, Exception;
	
	/**
	 * Commits the message indicating to the source there is no need to retrieve the same message again.
	 * 
	 * @param wrapper
	 */
	public void commitMessage(T wrapper) throws Exception;
	
	/**
	 * Rolls back the message indicating the message should either be placed back on the queue, or ignored
	 * 
	 * @param wrapper
	 */
	public void rollbackMessage(T wrapper) throws Exception;
	
	/**
	 * Cleans up any underlying resources for this message source.<br>
	 * For the MemoryMessageSource there is nothing to do.<br>
	 * For the JMSMessageSource the underlying JMS resources are
	 * freed.
	 */
	public void cleanup();
	
}
