/*
 * Pulls messages one at a time from a JMS consumer inside a transacted session and hands each one
 * out wrapped together with the session, the consumer and a producer. A message stays outstanding
 * until commitMessage or rollbackMessage is called with that same wrapper, and until then
 * getMessage keeps returning it. The connection, session, consumer and producer are created on
 * demand in getMessage when missing, and all are torn down when a JMS call fails, so the next call
 * rebuilds them. The connection comes from the provider and goes back to it, reported as either
 * completed or failed.
 */
package com.mitebex.foundation.component.communication.jms.source;

import com.mitebex.foundation.component.communication.jms.ConnectionProvider;
import com.mitebex.foundation.component.communication.jms.MessageConsumerFactory;
import com.mitebex.foundation.component.communication.jms.MessageWrapper;
import com.mitebex.foundation.component.communication.jms.MessageWrapperImpl;
import com.mitebex.foundation.exceptions.FoundationInvalidArgumentException;
import com.mitebex.foundation.exceptions.FoundationNullArgumentException;
import com.mitebex.foundation.utility.JMSUtility;

import java.util.concurrent.TimeoutException;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;

/**
 * Message source that retrieves messages from JMS queues or topics.
 *
 */
public class JMSMessageSource implements MessageSource<MessageWrapper> {

	private ConnectionProvider connectionProvider;
	private MessageConsumerFactory consumerFactory;
	private Connection connection;
	private Session session;
	private MessageConsumer messageConsumer;
	private MessageProducer messageProducer;
	/**
	 * Wrapper handed out by the last getMessage and not yet committed or rolled back; null when
	 * nothing is outstanding.
	 */
	private MessageWrapper previousWrapper;
	
	/**
	 * @param connectionProvider
	 * 		Provides connection for the message source to obtain messages
	 * @param consumerFactory
	 * 		Creates consumers to be used for retrieving messages
	 */
	public JMSMessageSource(ConnectionProvider connectionProvider, MessageConsumerFactory consumerFactory) {
		super();
		if(connectionProvider == null)	{
			throw new FoundationNullArgumentException("connectionProvider");
		}
		if(consumerFactory == null)	{
			throw new FoundationNullArgumentException("consumerFactory");
		}
		setConnectionProvider(connectionProvider);
		setConsumerFactory(consumerFactory);
	}
	
	/**
	 * Runs cleanup when the object is garbage collected, handing the connection back as completed
	 * if it is still held.
	 */
	@Override
	public void finalize()	{
		cleanup();
	}
	
	@Override
	public void cleanup()	{
		freeJMSResources(false);
	}
	
	@Override
	public MessageWrapper getMessage(long timeout) throws JMSException, TimeoutException {
		if(timeout < 0)	{
			throw new FoundationInvalidArgumentException("timeout");
		}
		if(getPreviousWrapper() != null)	{
			//The previously retrieved message has not been committed or rolled back yet, so return it again
			return getPreviousWrapper();
		}
		try {
			acquireJMSResources();
			// Delivery does not begin until the connection is started; JMS ignores start on a
			// connection that is already started, so it runs on every fetch.
			getConnection().start();
			Message message = getMessageConsumer().receive(timeout);
			if(message == null)	{
				// A null from receive means nothing arrived within timeout milliseconds; resources
				// stay open and nothing becomes outstanding. A timeout of 0 makes receive block
				// with no limit.
				throw new TimeoutException();
			}
			MessageWrapperImpl wrapper = new MessageWrapperImpl(message, getSession(), getMessageConsumer(), getMessageProducer());
			setPreviousWrapper(wrapper);
			return wrapper;
		} catch (JMSException ex) {
			// Any JMS failure tears down all resources and reports the connection as failed before
			// rethrowing.
			freeJMSResources(true);
			throw ex;
		}
	}
	
	@Override
	public void commitMessage(MessageWrapper wrapper) throws JMSException {
		if(wrapper == null)	{
			throw new FoundationNullArgumentException("wrapper");
		}
		if(wrapper != getPreviousWrapper())	{
			throw new FoundationInvalidArgumentException("Message to be committed does not match last message returned.");
		}
		// Commits the transacted session, which acknowledges the received message.
		getSession().commit();
		setPreviousWrapper(null);
	}
	
	@Override
	public void rollbackMessage(MessageWrapper wrapper) throws JMSException {
		if(wrapper == null)	{
			throw new FoundationNullArgumentException("wrapper");
		}
		if(wrapper != getPreviousWrapper())	{
			// A mismatched wrapper still clears the outstanding message before throwing, so the
			// next getMessage receives from the consumer instead of repeating it.
			setPreviousWrapper(null);
			throw new FoundationInvalidArgumentException("Message to be rolled back does not match last message returned.");
		}
		try {
			setPreviousWrapper(null);
			// Rolling back the session lets the broker redeliver the message on a later receive.
			getSession().rollback();
		} catch (JMSException ex) {
			freeJMSResources(true);
			throw ex;
		}
	}
	
	private void acquireJMSResources()	throws JMSException {
		if(getConnection() == null)	{
			setConnection(getConnectionProvider().getConnection());
		}
		if(getSession() == null)	{
			// Transacted session: received messages are acknowledged only when commitMessage
			// commits it.
			setSession(getConnection().createSession(true, Session.SESSION_TRANSACTED));
		}
		if(getMessageConsumer() == null)	{
			setMessageConsumer(getConsumerFactory().createConsumer(getSession()));
		}
		if(getMessageProducer() == null)	{
			// A producer created with a null destination needs its destination given on each send.
			setMessageProducer(getSession().createProducer(null));
		}
	}
	
	/**
	 * Closes the following resources if they are not null in the order: MessageProducer, MessageConsumer, 
	 * Session, Connection
	 * @param failed
	 * 		True if the connection has failed, false otherwise.
	 */
	private void freeJMSResources(boolean failed)	{
		if(getMessageProducer() != null)	{
			JMSUtility.closeQuietly(getMessageProducer());
			setMessageProducer(null);
		}
		if(getMessageConsumer() != null)	{
			JMSUtility.closeQuietly(getMessageConsumer());
			setMessageConsumer(null);
		}
		if(getSession() != null)	{
			JMSUtility.closeQuietly(getSession());
			setSession(null);
		}
		// The connection is not closed here but handed back to the provider, reported as failed or
		// completed.
		if(getConnection() != null)	{
			if(failed)	{
				getConnectionProvider().connectionFailed(getConnection());
			}
			else	{
				getConnectionProvider().connectionComplete(getConnection());
			}
			setConnection(null);
		}
	}

	private void setConnectionProvider(ConnectionProvider connectionProvider) {
		assert connectionProvider != null;
		this.connectionProvider = connectionProvider;
	}
	private void setConsumerFactory(MessageConsumerFactory consumerFactory) {
		assert consumerFactory != null;
		this.consumerFactory = consumerFactory;
	}

	private void setConnection(Connection connection) {
		this.connection = connection;
	}

	private void setSession(Session session) {
		this.session = session;
	}

	private void setMessageConsumer(MessageConsumer messageConsumer) {
		this.messageConsumer = messageConsumer;
	}

	private void setMessageProducer(MessageProducer messageProducer) {
		this.messageProducer = messageProducer;
	}

	private void setPreviousWrapper(MessageWrapper previousWrapper) {
		this.previousWrapper = previousWrapper;
	}

	private ConnectionProvider getConnectionProvider() {
		assert this.connectionProvider != null;
		return connectionProvider;
	}
	private MessageConsumerFactory getConsumerFactory() {
		assert this.consumerFactory != null;
		return consumerFactory;
	}

	private Connection getConnection() {
		return connection;
	}

	private Session getSession() {
		return session;
	}

	private MessageConsumer getMessageConsumer() {
		return messageConsumer;
	}

	private MessageProducer getMessageProducer() {
		return messageProducer;
	}

	private MessageWrapper getPreviousWrapper() {
		return previousWrapper;
	}
	
	
}
