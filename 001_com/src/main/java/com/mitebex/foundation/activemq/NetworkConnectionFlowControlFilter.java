/*
 * Wraps a destination so that each send first sets the connection's producer flow control flag
 * from whether it is a network connection, then passes the message on.
 */
package com.mitebex.foundation.activemq;

import org.apache.activemq.broker.ProducerBrokerExchange;
import org.apache.activemq.broker.region.Destination;
import org.apache.activemq.broker.region.DestinationFilter;
import org.apache.activemq.command.Message;

/**
 * NetworkConnectionFlowControlFilter turns on flow control for connections
 * marked as network connections.
 */
public class NetworkConnectionFlowControlFilter extends DestinationFilter {
	public NetworkConnectionFlowControlFilter(Destination next) {
		super(next);
	}
	public void send(ProducerBrokerExchange context, Message messageSend) throws Exception {
		// The flag is written on every send, so it is cleared for connections that are not network
		// connections rather than left at its earlier value.
		context.getConnectionContext().setProducerFlowControl(
				context.getConnectionContext().isNetworkConnection());
		super.send(context, messageSend);
	}
}
