/*
 * Collects messages in a thread-bound queue during an intercepted call and posts them to the
 * message bus only when the outermost call returns normally. Nested calls find the queue already
 * bound and leave binding, flushing and unbinding to the outer one.
 */
package com.mitebex.foundation.aspect;

import com.mitebex.foundation.component.communication.MessageBus;
import com.mitebex.foundation.component.communication.MessageBusMessage;

import java.util.LinkedList;
import java.util.Queue;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class MessageQueueingInterceptor implements MethodInterceptor {
	private MessageBus messageBus;
	
	public Object invoke(MethodInvocation methodInvocation) throws Throwable {
		final boolean queueAlreadyBound = TransactionSynchronizationManager.hasResource("localMessageQueue");
		
		try {
			bindIfNecessary(queueAlreadyBound);
			
			final Object retObj = methodInvocation.proceed();
			
			// Skipped when proceed throws, so the queued messages are then dropped by the unbind
			// in finally and never posted.
			flushIfNecessary(queueAlreadyBound);
			
			return retObj;
		} finally {
			unbindIfNecessary(queueAlreadyBound);
		}
	}

	private void unbindIfNecessary(final boolean queueAlreadyBound) {
		if (queueAlreadyBound) {
			return;
		}

		try {
			TransactionSynchronizationManager.unbindResource("localMessageQueue");
		} catch (IllegalStateException exception) {
			// was already unbound so ignore
		}
	}

	private void bindIfNecessary(final boolean queueAlreadyBound) {
		if (queueAlreadyBound) {
			return;
		}
		
		final Queue<MessageBusMessage> messageQueue = new LinkedList<MessageBusMessage>();
		TransactionSynchronizationManager.bindResource("localMessageQueue", messageQueue);
	}

	@SuppressWarnings("unchecked")
	private void flushIfNecessary(final boolean queueAlreadyBound) {
		if (queueAlreadyBound) {
			return;
		}
		
		final Queue<MessageBusMessage> localMessageQueue = (Queue<MessageBusMessage>)
			TransactionSynchronizationManager.getResource("localMessageQueue");

		// Covers the case where the invocation unbound the queue itself.
		if (localMessageQueue == null) {
			return;
		}
		
		// The queue is unbound before posting, so the later unbind in finally throws
		// IllegalStateException, which it catches; messages leave in arrival order.
		unbindIfNecessary(queueAlreadyBound);
		
		while (!localMessageQueue.isEmpty()) {
			getMessageBus().post(localMessageQueue.poll());
		}
	}

	public MessageBus getMessageBus() {
		return messageBus;
	}

	public void setMessageBus(MessageBus messageBus) {
		this.messageBus = messageBus;
	}
}
