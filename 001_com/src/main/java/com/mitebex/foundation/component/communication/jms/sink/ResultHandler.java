package com.mitebex.foundation.component.communication.jms.sink;

/**
 *
 * Implementations are responsible for handling the result of a call to
 * an object's method, or the exception it raised.
 */
public interface ResultHandler<T> {

	public void handleResult(T reference, Object result) throws Exception;

	public void handleException(T reference, Exception exception) throws Exception;

}
