/*
 * Runs a message-bus dispatch in its own new transaction when the message's class is one of the
 * configured transactional types, committing on normal return and rolling back on a
 * RuntimeException. Both setters reject null and must be called before initialize, which checks
 * that both are set.
 */
package com.mitebex.foundation.aspect;

import com.mitebex.foundation.component.communication.MessageBusMessage;

import java.util.Set;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * A simple transaction interceptor.  If there is a runtime exception - the transaction will be rolled back.
 *
 */
public class SessionTransactionInterceptor implements MethodInterceptor {
	private HibernateTransactionManager transactionManager;
	/**
	 * Matched by exact class, so a subclass of a listed type is not treated as transactional
	 * unless it is listed itself.
	 */
	private Set<Class<? extends MessageBusMessage>> transactionalMessageTypes;

	public void setTransactionManager(HibernateTransactionManager transactionManager) {
		if(transactionManager == null) {
			throw new IllegalArgumentException("null transactionManager");
		}

		this.transactionManager = transactionManager;
	}

	public void setTransactionalMessageTypes(Set<Class<? extends MessageBusMessage>> transactionalMessageTypes) {
		if(transactionalMessageTypes == null) {
			throw new IllegalArgumentException("null transactionalMessageTypes");
		}

		this.transactionalMessageTypes = transactionalMessageTypes;
	}

	public void initialize() {
		if(this.transactionManager == null) {
			throw new IllegalStateException("null transactionManager");
		}

		if(this.transactionalMessageTypes == null) {
			throw new IllegalStateException("null transactionalMessageTypes");
		}
	}

	@Override
	public Object invoke(MethodInvocation methodInvocation) throws Throwable {
		if(methodInvocation == null) {
			throw new IllegalArgumentException("null methodInvocation");
		}

		// The dispatch shape is read by position: argument 2 is the argument array, and its first
		// element is the message.
		Object[] arguments = (Object[])methodInvocation.getArguments()[2];
		MessageBusMessage message = (MessageBusMessage)arguments[0];
		if(message == null) {
			throw new IllegalArgumentException("null message");
		}

		if(!this.getTransactionalMessageTypes().contains(message.getClass())) {
			return methodInvocation.proceed();
		}

		// start a new, read/write transaction
		TransactionStatus txStatus = this.getTransactionManager().getTransaction(new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW));

		try {
			Object result = methodInvocation.proceed();
			this.getTransactionManager().commit(txStatus);
			return result;
		}
		catch(RuntimeException e) {
			if(txStatus != null) {
				this.getTransactionManager().rollback(txStatus);
			}
			throw e;
		}
	}

	private HibernateTransactionManager getTransactionManager() {
		assert this.transactionManager != null;
		return this.transactionManager;
	}

	private Set<Class<? extends MessageBusMessage>> getTransactionalMessageTypes() {
		assert this.transactionalMessageTypes != null;
		return this.transactionalMessageTypes;
	}
}
