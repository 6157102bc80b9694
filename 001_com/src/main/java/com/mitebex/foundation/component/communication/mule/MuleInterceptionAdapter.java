package com.mitebex.foundation.component.communication.mule;

import org.mule.umo.Invocation;
import org.mule.umo.UMOException;
import org.mule.umo.UMOInterceptor;
import org.mule.umo.UMOMessage;

/**
 * Interceptor plugged into the Mule stack that passes each invocation
 * straight through.
 */
public class MuleInterceptionAdapter implements UMOInterceptor
{

	/**
	 * Pass the message back into the Mule stack.
	 */
	public UMOMessage intercept(Invocation invocation) throws UMOException
	{
		// No work is done before or after, and exceptions from later in the chain pass through
		// unchanged.
		return invocation.execute();
	}
}
