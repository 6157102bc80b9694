package com.mitebex.foundation.component.communication.jms.sink;

import com.mitebex.foundation.component.communication.jms.ConnectionProvider;
import com.mitebex.foundation.component.communication.jms.MessageProducerFactory;
import com.mitebex.foundation.exceptions.FoundationNullArgumentException;
import com.mitebex.foundation.utility.JMSUtility;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;

/** DispatchMessageSink is an implementation of the MessageSink interface that dispatches received JMS
 * messages on to a specific Destination.
 *
 */
public class DispatchMessageSink implements MessageSink<Message> {
	private ConnectionProvider connectionProvider;
	private MessageProducerFactory producerFactory;
	private Connection connection;
	private Session session;
	private MessageProducer messageProducer;

	/**
	 * Constructs a new sink that gets all resources from the specified connection and
	 * producer factories.
	 *
	 * @param connectionProvider The non-null connection provider used to provide a connection.
	 * @param producerFactory The non-null producer factory used to provide a producer.
	 */
	public DispatchMessageSink(ConnectionProvider connectionProvider, MessageProducerFactory producerFactory) {
		if (connectionProvider == null)
			throw new FoundationNullArgumentException("connectionProvider");

		if (producerFactory == null)
			throw new FoundationNullArgumentException("producerFactory");

		setConnectionProvider(connectionProvider);
		setProducerFactory(producerFactory);
	}

	@Override
	public void finalize() {
		// Runs only if the garbage collector finalizes the sink, so callers should call cleanup
		// explicitly.
		cleanup();
	}

	/**
	 * @see com.mitebex.foundation.component.communication.jms.sink.MessageSink#cleanup()
	 */
	public void cleanup() {
		// Ordinary cleanup reports the connection as complete, so the provider may keep reusing
		// it.
		freeJMSResources(false);
	}

	/**
	 * @see com.mitebex.foundation.component.communication.jms.sink.MessageSink#process(Object)
	 */
	public void process(Message message) throws JMSException {
		if (message == null)
			throw new FoundationNullArgumentException("message");

		try {
			// Each message is committed as soon as it has been sent; on failure
			// all JMS resources are released and the connection is reported as failed.
			acquireJMSResources();
			// The message's own delivery mode, priority and expiration are passed again, so the
			// producer's defaults do not override them.
			getMessageProducer().send(
					message,
					message.getJMSDeliveryMode(),
					message.getJMSPriority(),
					message.getJMSExpiration());
			// The session is transacted, so the send is not delivered until this commit.
			getSession().commit();
		} catch (JMSException ex) {
			// Any failure, including a failed commit, drops all resources and tells the provider
			// the connection failed, so the next process call rebuilds everything.
			freeJMSResources(true);
			throw ex;
		}
	}

	// Helper methods for acquiring/freeing all JMS resources

	private void acquireJMSResources() throws JMSException {
		// Resources are created lazily and kept between calls; only missing ones are rebuilt.
		if (getConnection() == null)
			setConnection(getConnectionProvider().getConnection());

		if (getSession() == null)
			setSession(getConnection().createSession(true, Session.SESSION_TRANSACTED));

		if (getMessageProducer() == null)
			setMessageProducer(getProducerFactory().createProducer(getSession()));
	}

	/**
	 * Closes the producer before the session, then hands the connection back to the provider,
	 * which owns it and decides whether to close it.
	 */
	private void freeJMSResources(boolean failed) {
		if (getMessageProducer() != null) {
			// Don't care about exceptions during close
			JMSUtility.closeQuietly(getMessageProducer());
			setMessageProducer(null);
		}

		if (getSession() != null) {
			// Don't care about exceptions during close
			JMSUtility.closeQuietly(getSession());
			setSession(null);
		}

		if (getConnection() != null) {
			if (failed)
				getConnectionProvider().connectionFailed(getConnection());
			else
				getConnectionProvider().connectionComplete(getConnection());

			setConnection(null);
		}
	}

	private void setConnectionProvider(ConnectionProvider connectionProvider) {
		assert connectionProvider != null;
		this.connectionProvider = connectionProvider;
	}

	private void setProducerFactory(MessageProducerFactory producerFactory) {
		assert producerFactory != null;
		this.producerFactory = producerFactory;
	}

	private void setConnection(Connection connection) {
		this.connection = connection;
	}

	private void setSession(Session session) {
		this.session = session;
	}

	private void setMessageProducer(MessageProducer messageProducer) {
		this.messageProducer = messageProducer;
	}

	private ConnectionProvider getConnectionProvider() {
		assert connectionProvider != null;
		return connectionProvider;
	}

	private MessageProducerFactory getProducerFactory() {
		assert producerFactory != null;
		return producerFactory;
	}

	private Connection getConnection() {
		return connection;
	}

	private Session getSession() {
		return session;
	}

	private MessageProducer getMessageProducer() {
		return messageProducer;
	}
}
