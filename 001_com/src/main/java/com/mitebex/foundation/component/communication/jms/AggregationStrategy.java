package com.mitebex.foundation.component.communication.jms;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

import org.apache.activemq.command.ActiveMQTextMessage;

/*
 * This interface defines the methods needed to aggregate and receive messages that use the AggregateMessageConsumer.
 * The design attempts to encapsulate the underlying messaging vendor (ActiveMQ).
 * 
 * Review AggregateMessageConsumer and its usages for more details implementation details of 
 * AggregateMessageConsumers and its accompanying strategy classes.
 */

public interface AggregationStrategy {
	/**
	 * Aggregate a series of messages based on the first and any others on the same subscription.  It is up to 
	 * the implementing class to maintain state for that and better insure if its starved out of memory, it can
	 * evict a message to the the deadletter queue. But for the most part, it will leave the management of the 
	 * aggregate to the implementing class.
	 * Timing will be a producer concern in most cases, but you can specify a mechanism to set a timeout and receive half your claims check or return
	 * what you have.
	 * 
	 * @param session the JMS session from the connection pool
	 * @param destination the destination queue or topic
	 * @param messageSelector an optional selector
	 * @param noLocal be mindful of illegal states in a JMS operations runtime
	 * @param initialMessage the initial message to process as per a single claim check context
	 * @param wait used in conjection with timeout as needed
	 * @param timeout a timeout in millisecs to use in conjunction with appropriate receive
	 * @return returns the resulting aggregate message, this being null is a legal return or not up for session.recover as a resend
	 * @throws JMSException 
	 */

	ActiveMQTextMessage aggregate(Session session, Destination destination, 
			String messageSelector, boolean noLocal, Message initialMessage, 
			AggregateMessageConsumer.ReceiveWait wait, long timeout) throws JMSException;

}
