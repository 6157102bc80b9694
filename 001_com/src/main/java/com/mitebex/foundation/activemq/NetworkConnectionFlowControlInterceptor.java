/*
 * Hooks into broker destination interception so that destinations matching a configured filter are
 * wrapped in NetworkConnectionFlowControlFilter, while the rest are returned unchanged. The filter
 * must be set through setDestinationFilter or setQueueFilter before initialize, which throws
 * otherwise. intercept then reads it through getDestinationFilter.
 */
package com.mitebex.foundation.activemq;

import org.apache.activemq.broker.Broker;
import org.apache.activemq.broker.ConnectionContext;
import org.apache.activemq.broker.region.Destination;
import org.apache.activemq.broker.region.DestinationInterceptor;
import org.apache.activemq.command.ActiveMQDestination;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.filter.DestinationFilter;

/**
 * NetworkConnectionFlowControlInterceptor turns on producer flow control for
 * connections marked as Networkconnections.
 */
public class NetworkConnectionFlowControlInterceptor implements DestinationInterceptor {
	/**
	 * @param destinationFilter
	 *            DestinationFilter to be intercepted (see
	 *            DestinationFilter#parseFilter)
	 */
	public void setDestinationFilter(DestinationFilter destinationFilter) {
		if (destinationFilter == null) throw new IllegalArgumentException("destinationFilter null");
		this.destinationFilter = destinationFilter;
	}
	
	/**
	 * @param name
	 *            Name of queue(s) to be intercepted (see
	 *            DestinationFilter#parseFilter)
	 */
	public void setQueueFilter(String name) {
		if (name == null) throw new IllegalArgumentException("name null");
		// The name becomes a queue destination that is parsed as a filter, so it only matches
		// queues, and the result still passes the null check in setDestinationFilter.
		setDestinationFilter(DestinationFilter.parseFilter(
				new ActiveMQQueue(name)));
	}
	
	public void initialize() {
		if (destinationFilter == null) throw new IllegalStateException("destinationFilter null");
	}

	public Destination intercept(Destination destination) {
		// Only matching destinations get the wrapper, so send behaviour on all other destinations
		// stays as it was.
		if (getDestinationFilter().matches(destination.getActiveMQDestination())) {
			return new NetworkConnectionFlowControlFilter(destination);
		} else {
			return destination;
		}
	}
	
	public void remove(Destination destination) {
		// do nothing for now
	}
	
	public void create(Broker b, ConnectionContext context, ActiveMQDestination dest)
	throws Exception {
		// do nothing for now
	}
	
	private DestinationFilter getDestinationFilter() {
		// The assert only fires with assertions enabled; otherwise a missing filter shows up as a
		// NullPointerException in intercept.
		assert destinationFilter != null;
		return destinationFilter;
	}
	
	private DestinationFilter destinationFilter;
}
