package com.mitebex.foundation.component.communication.jms;

import javax.jms.Connection;
import javax.jms.JMSException;

/**
 * The Connection Provider interface allows the implementor to supply an active MQ connection. 
 * The implementation will determine its state and lifecycle; it may be thread local, shared, created and closed by the observer, 
 * or anything beyond the scope of this interface.  An implmentation should keep this in mind
 * and determine proper behavior of starting/stopping/etc. per a configuration, as operations on a closed of 
 * stopped connection will cause ambiguous exceptions.
 */
public interface ConnectionProvider {
	/**
	 * Gets a connection from the connection provider.
	 */
	Connection getConnection() throws JMSException;
	
	/**
	 * Called to trigger a connection failover event; this notification generally leads to an assessment of the
	 * underlying connection failure.
	 */
	void connectionFailed(Connection c);
	
	/**
	 * Called to notify the provider that work with the connection is complete.
	 */
	void connectionComplete(Connection c);

}
