/*
 * Makes the priority of the inbound message being handled available to the rest of the thread's
 * work. The outermost intercepted call binds that priority under a fixed key with
 * TransactionSynchronizationManager and unbinds it when the call ends, while nested calls keep the
 * existing binding; updatePriority then copies the bound value onto any message passed to it.
 */
package com.mitebex.foundation.aspect;

import com.mitebex.foundation.component.communication.MessageBusMessage;
import com.mitebex.foundation.exceptions.FoundationNullArgumentException;
import com.mitebex.foundation.type.Priority;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class MessagePriorityInterceptor implements MethodInterceptor {
	private static final String INBOUND_MESSAGE_PRIORITY="inboundMessagePriority";

	public Object invoke(MethodInvocation methodInvocation) throws Throwable {
		if (methodInvocation == null) {
			throw new FoundationNullArgumentException("methodInvocation");
		}
		
		// The intercepted method's third argument is an Object array whose first element is the
		// inbound message.
		final Object[] arguments = (Object[]) methodInvocation.getArguments()[2]; 
		final MessageBusMessage message = (MessageBusMessage) arguments[0];
		
		final boolean priorityAlreadyBound = isPriorityBound();
		
		if (!priorityAlreadyBound) {
			bindPriority(message);
		}
		
		try {
			return methodInvocation.proceed();
		} finally {
			if (!priorityAlreadyBound) {
				unbindPriority();
			}
		}
	}
	
	/**
	 * Does nothing when no priority is bound, so messages handled outside an intercepted call keep
	 * their own priority.
	 */
	public static void updatePriority(MessageBusMessage message) {
		if (message == null) {
			throw new IllegalArgumentException("message null");
		}
		if (TransactionSynchronizationManager.hasResource(INBOUND_MESSAGE_PRIORITY)) {
			message.setPriority(getBoundPriority());
		} 
	}
	
	private static boolean isPriorityBound() {
		return TransactionSynchronizationManager.hasResource(INBOUND_MESSAGE_PRIORITY);
	}
	
	private static Priority getBoundPriority() {
		return (Priority) TransactionSynchronizationManager.getResource(INBOUND_MESSAGE_PRIORITY);
	}
	
	private static void bindPriority(MessageBusMessage message) {
		assert (message != null);
		TransactionSynchronizationManager.bindResource(INBOUND_MESSAGE_PRIORITY, message.getPriority());
	}

	private static void unbindPriority() {
		assert (TransactionSynchronizationManager.hasResource(INBOUND_MESSAGE_PRIORITY));
		TransactionSynchronizationManager.unbindResource(INBOUND_MESSAGE_PRIORITY);
	}
}
