/*
 * Wraps the delivery of a message bus message to a subscriber and decides what happens to the
 * message when the handler succeeds or fails. invoke registers the message with the bus as local,
 * tags the log context with its company name and runs the handler; a consumer's message is marked
 * consumed on success. On failure a consumer's message goes to handleMessageException, which
 * rethrows or asks the bus to retry after a delay chosen by exception type, while a listener's
 * failure is only logged.
 */
package com.mitebex.foundation.aspect;

import com.mitebex.foundation.component.communication.MessageBus;
import com.mitebex.foundation.component.communication.MessageBusMessage;
import com.mitebex.foundation.component.communication.jms.MessageWrapper;
import com.mitebex.foundation.exceptions.FoundationNullArgumentException;
import com.mitebex.foundation.exceptions.FoundationRuntimeException;
import com.mitebex.foundation.exceptions.ResourceUnavailableException;
import com.mitebex.foundation.exceptions.ShutdownException;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.log.MDCKeys;
import com.mitebex.foundation.utility.ExceptionUtility;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;

import javax.jms.Message;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.log4j.MDC;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate5.HibernateOptimisticLockingFailureException;

public class MessageConsumptionInterceptor implements MethodInterceptor {
	/**
	 * Used as the maximum number of nested InvocationTargetException layers unwrapped in
	 * handleMessageException.
	 */
	private static final int MAX_STACK_TRACE_LEVEL = 5;
	private static final String JMS_PROPERTY_TARGETED_COMPONENT_TYPE = "targeted_component_type";
	
	private MessageBus messageBus;
	private long resourceUnavailableExceptionDelay;
	private long dataAccessExceptionDelay;
	private long unhandledExceptionDelay;
	private long staleStateExceptionDelay;	
	private long staleNotificationStateExceptionDelay;
	private long shutdownExceptionDelay;
	private LogProxy logger;
	/**
	 * Constant names must match the targeted_component_type property text exactly, since valueOf
	 * parses it.
	 */
	private enum SubscriberType { CONSUMER, LISTENER };
	
	public Object invoke(MethodInvocation methodInvocation) throws Throwable {
		if (methodInvocation == null) {
			throw new FoundationNullArgumentException("methodInvocation");
		}
		
		// Argument 2 of the intercepted call is an Object array holding the MessageBusMessage at
		// index 0 and its JMS MessageWrapper at index 1.
		final Object[] arguments = (Object[]) methodInvocation.getArguments()[2]; 
		final MessageBusMessage message = (MessageBusMessage) arguments[0];
		final MessageWrapper wrapper = (MessageWrapper) arguments[1];
		final Message jmsMessage = wrapper.getMessage();
		// A missing property makes valueOf throw NullPointerException and an unknown value
		// IllegalArgumentException; both happen before the try, so nothing needs undoing yet.
		final SubscriberType targetType = SubscriberType.valueOf(jmsMessage.getStringProperty(
			JMS_PROPERTY_TARGETED_COMPONENT_TYPE)); 
		
		MDC.put(MDCKeys.COMPANY_NAME_KEY.toString(),
			message.getCompanyName() != null ? message.getCompanyName() : "");
		
		// Registered before the try so the finally block always removes it again.
		getMessageBus().addLocalMessage(message);

		try {
			Object retObj;
			long startTime = System.currentTimeMillis();
			getLogger().logDebug(LogMessages.BEGIN_PROCESSING_MESSAGE, 
					message.getId(), message.getClass().getSimpleName(), targetType);
			retObj = methodInvocation.proceed();
			getLogger().logDebug(LogMessages.COMPLETE_PROCESSING_MESSAGE, 
					message.getId(), System.currentTimeMillis() - startTime);
			
			// Listeners never mark the message consumed; only a consumer completes it on the bus.
			if (targetType == SubscriberType.CONSUMER) {
				getMessageBus().consumed(message);
				getLogger().logDebug(LogMessages.CONSUMED_MESSAGE, message.getId());
			}	
			
			return retObj;
		} catch (OutOfMemoryError ex) {
			getLogger().logError(LogMessages.EXCEPTION_PROCESSING_MESSAGE, 
					message.getId(), ex.getMessage());
		} catch (Exception ex) {
			if (getLogger().isDebugEnabled()) {
				getLogger().logDebug(LogMessages.EXCEPTION_PROCESSING_MESSAGE, 
					message.getId(), ex.getMessage());
			}
			
			// Exceptions from a listener are never requeued or rethrown; invoke then returns null.
			if (targetType == SubscriberType.CONSUMER) {
				handleMessageException(message, ex);
			} else {
				logExceptionStack(ex);
			}
		} finally {
			getMessageBus().removeLocalMessage(message);
			MDC.put(MDCKeys.COMPANY_NAME_KEY.toString(), "");
		}
		
		return null;
	}

	private void handleMessageException(MessageBusMessage message, Exception ex) {
		assert (message != null);
		assert (ex != null);
		
		FoundationRuntimeException fex = null;
		// Looks for a FoundationRuntimeException in the exception itself, its direct cause, or the
		// target at the end of an InvocationTargetException chain. With seven nested layers the
		// loop stops after five unwraps, whose target is still an InvocationTargetException, so
		// none is found.
		if (ex instanceof FoundationRuntimeException) {
			fex = (FoundationRuntimeException) ex;
		} else if (ex.getCause() instanceof FoundationRuntimeException) {
			fex = (FoundationRuntimeException) ex.getCause();
		} else if (ex instanceof InvocationTargetException) {
			// Unwrap nested invocation exceptions to a bounded depth
			InvocationTargetException iex  = (InvocationTargetException) ex;
			int count = MAX_STACK_TRACE_LEVEL;
			while (iex.getTargetException() instanceof InvocationTargetException
				&& count-- > 0) {
				iex = (InvocationTargetException) iex.getTargetException();
			}
			if (iex.getTargetException() instanceof FoundationRuntimeException) {
				fex = (FoundationRuntimeException) iex.getTargetException(); 
			}
		}
		
		// Checked first, so a consumption-throwable exception leaves invoke with no requeue. The
		// later branches test only the exception and its direct cause, in order; the optimistic
		// locking test must stay ahead of the DataAccessException test, because
		// HibernateOptimisticLockingFailureException is a DataAccessException subclass and would
		// otherwise get the data access delay and error log.
		if (fex != null && 
			fex.isConsumptionThrowable()) {
			throw fex;
		} else if (ex instanceof ResourceUnavailableException 
				|| ex.getCause() instanceof ResourceUnavailableException) {
			requeueMessage(message, getResourceUnavailableExceptionDelay(), ex);
		} else if (ex instanceof HibernateOptimisticLockingFailureException
				|| ex.getCause() instanceof HibernateOptimisticLockingFailureException) {
			// Optimistic locking failures are retried quietly, with no error log.
			requeueMessage(message, getStaleStateExceptionDelay(), ex);
		} else if (ex instanceof ShutdownException
				|| ex.getCause() instanceof ShutdownException) {
			requeueMessage(message, getShutdownExceptionDelay(), ex);
		} else if (ex instanceof DataAccessException 
				|| ex.getCause() instanceof DataAccessException) {
			getLogger().logError(LogMessages.DATA_ACCESS_EXCEPTION, 
					message.getClass().getCanonicalName(), ex);
			logExceptionStack(ex);
			requeueMessage(message, getDataAccessExceptionDelay(), ex);
		} else {
			// Anything not matched above, including a FoundationRuntimeException that is not
			// consumption-throwable, is logged in full and retried after the unhandled delay.
			getLogger().logError(LogMessages.UNHANDLED_EXCEPTION, 
					message.getClass().getCanonicalName(), ex);
			logExceptionStack(ex);
			requeueMessage(message, getUnhandledExceptionDelay(), ex);
		}
	}
	
	private void requeueMessage(MessageBusMessage message, 
			long requeueDelay, Exception ex) {
		if (getLogger().isDebugEnabled()) {
			getLogger().logDebug(LogMessages.REQUEUE_MESSAGE, 
				message.getId(), ExceptionUtility.getDescriptiveRoot(ex));
		}
		// Hands the message back to the bus as failed, with the delay picked by the caller's
		// branch.
		getMessageBus().failed(message, requeueDelay);
	}

	private void logExceptionStack(Exception ex) {
		// The cause's message is logged separately only when it adds text: it is non-null and
		// differs from the outer message ignoring case.
		if (ex.getCause() != null &&
			ex.getCause().getMessage() != null &&
			!ex.getCause().getMessage().equalsIgnoreCase(ex.getMessage())) {
			getLogger().logError(LogMessages.CAUSED_BY_MESSAGE, 
				ex.getCause().getMessage());
		}
		// The stack trace, including its Caused by sections, is rendered into memory so it is
		// logged as one entry.
		ByteArrayOutputStream bstream = new ByteArrayOutputStream();
		PrintStream pstream = new PrintStream(bstream);
		ex.printStackTrace(pstream);
		getLogger().logError(LogMessages.EXCEPTION_STACK, bstream.toString());
	}	
	
	public long getDataAccessExceptionDelay() {
		return dataAccessExceptionDelay;
	}

	public void setDataAccessExceptionDelay(long dataAccessExceptionDelay) {
		this.dataAccessExceptionDelay = dataAccessExceptionDelay;
	}

	public long getResourceUnavailableExceptionDelay() {
		return resourceUnavailableExceptionDelay;
	}

	public void setResourceUnavailableExceptionDelay(
			long resourceUnavailableExceptionDelay) {
		this.resourceUnavailableExceptionDelay = resourceUnavailableExceptionDelay;
	}

	public long getUnhandledExceptionDelay() {
		return unhandledExceptionDelay;
	}

	public void setUnhandledExceptionDelay(long unhandledExceptionDelay) {
		this.unhandledExceptionDelay = unhandledExceptionDelay;
	}

	public MessageBus getMessageBus() {
		return messageBus;
	}

	public long getStaleStateExceptionDelay() {
		return staleStateExceptionDelay;
	}

	public void setStaleStateExceptionDelay(long staleStateExceptionDelay) {
		this.staleStateExceptionDelay = staleStateExceptionDelay;
	}

	public void setMessageBus(MessageBus messageBus) {
		this.messageBus = messageBus;
	}

	private LogProxy getLogger() {
		// Created lazily from the runtime class, so a subclass logs under its own name.
		if (logger == null) {
			logger = new LogProxy(getClass());
		}
		return logger;
	}

	public long getShutdownExceptionDelay() {
		return shutdownExceptionDelay;
	}

	public void setShutdownExceptionDelay(long shutdownExceptionDelay) {
		this.shutdownExceptionDelay = shutdownExceptionDelay;
	}

	public long getStaleNotificationStateExceptionDelay() {
		return staleNotificationStateExceptionDelay;
	}

	public void setStaleNotificationStateExceptionDelay(
			long staleNotificationStateExceptionDelay) {
		this.staleNotificationStateExceptionDelay = staleNotificationStateExceptionDelay;
	}
}
