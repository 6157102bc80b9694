package com.mitebex.foundation.component.communication.jms.sink;

/**
 * A result handler that ignores results and rethrows any exceptions that are received.
 *
 */
public class IgnoreResultHandler<T> implements ResultHandler<T> {
	/**
	 * @see com.mitebex.foundation.component.communication.jms.sink.ResultHandler#handleResult(Object, Object)
	 */
	public void handleResult(T message, Object result) throws Exception {
		// Do nothing with the result
	}

	/**
	 * @see com.mitebex.foundation.component.communication.jms.sink.ResultHandler#handleException(Object, Exception)
	 */
	public void handleException(T message, Exception ex) throws Exception {
		// Rethrowing hands the error back to the caller of the sink.
		throw ex;
	}
}
