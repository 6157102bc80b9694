package com.mitebex.foundation.component.communication.jms;

import com.mitebex.foundation.exceptions.FoundationNullArgumentException;
import com.mitebex.foundation.utility.JMSUtility;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;

/**
 * A ConnectionProvider implementation used for dependency injection that uses a
 * single JMS connection.
 */
public class SingleConnectionProvider implements ConnectionProvider {
	private ConnectionFactory factory;
	private Connection conn;

	/**
	 * Constructs a simple connection provider that always vends the same
	 * connection and replaces it when it fails.
	 *
	 * @param factory The non-null JMS connection factory.
	 */
	public SingleConnectionProvider(ConnectionFactory factory) {
		if (factory == null)
			throw new FoundationNullArgumentException("factory");

		setFactory(factory);
	}

	/**
	 * @see com.mitebex.foundation.component.communication.jms.ConnectionProvider#getConnection()
	 */
	synchronized public Connection getConnection() throws JMSException {
		// The connection is created lazily and only once, and is shared by every caller until it
		// is reported as failed.
		if (getConn() == null)
			setConn(getFactory().createConnection());

		return getConn();
	}

	/**
	 * @see com.mitebex.foundation.component.communication.jms.ConnectionProvider#connectionFailed(javax.jms.Connection)
	 */
	synchronized public void connectionFailed(Connection conn) {
		if (conn == null)
			throw new FoundationNullArgumentException("conn");

		// A failure report for a connection that is no longer the current one is ignored, so a
		// late report cannot close its replacement.
		if (conn == getConn()) {
			JMSUtility.closeQuietly(conn);
			// Clearing the field makes the next getConnection create a fresh connection.
			setConn(null);
		}
	}

	/**
	 * @see com.mitebex.foundation.component.communication.jms.ConnectionProvider#connectionComplete(javax.jms.Connection)
	 */
	public void connectionComplete(Connection conn) {
		// Do nothing, this implementation just reuses the connection.
	}

	private void setFactory(ConnectionFactory factory) {
		assert factory != null;
		this.factory = factory;
	}

	private void setConn(Connection conn) {
		this.conn = conn;
	}

	private ConnectionFactory getFactory() {
		assert factory != null;
		return factory;
	}

	private Connection getConn() {
		return conn;
	}
}
