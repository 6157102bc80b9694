package com.mitebex.foundation.component.communication.jms;

import com.mitebex.foundation.exceptions.FoundationBadStateArgumentException;
import com.mitebex.foundation.exceptions.FoundationNullArgumentException;
import com.mitebex.foundation.utility.StringUtility;

import javax.jms.JMSException;

import org.apache.activemq.command.ActiveMQTextMessage;

/*
 * AggregateMessageConsumer allows Clients to receive one or more messages in a single message body.   
 * The AggregationStrategy passed in to the constructor allows a client flexibility of message handling
 * and is responsible for aggregating and properly managing the messages.
 * 
 * Its also up to the strategy to cover the case of a single message vs. aggregate.
 * 
 * Accompanying Aggregation Strategies must conform to the interface via factory.  See AggregateMessageConsumerFactory.
 */
public class AggregateMessageConsumer implements javax.jms.MessageConsumer {
	/**
	 * Tells the strategy which receive variant fetched the first message, so it can wait the same
	 * way for more. The timeout only has meaning with TIMEOUT.
	 */
	protected enum ReceiveWait { INDEFINITE, TIMEOUT, IMMEDIATE }
	private javax.jms.Destination destination;
	private String messageSelector;
	private boolean noLocal;
	private javax.jms.MessageConsumer consumer;
	private javax.jms.Session session;
	private AggregationStrategy aggregationStrategy;

	public AggregateMessageConsumer(AggregationStrategy strategy, javax.jms.Destination destination, 
			String messageSelector, boolean noLocal, javax.jms.Session session) throws JMSException {

		// Strategy and destination are rejected when null. Session is not checked, and a null
		// session ends in a NullPointerException at createConsumer below.
		if (strategy == null) {
			throw new FoundationNullArgumentException("strategy");
		} else if (destination == null) {
			throw new FoundationNullArgumentException("destination");
		}

		setAggregationStrategy(strategy); // cache off destination and other init data to new wrappers
		setDestination(destination);
		setMessageSelector(StringUtility.normalize(messageSelector));
		setNoLocal(noLocal);
		setSession(session);

		// The single JMS consumer is created once here. The same session, destination, selector
		// and noLocal are later handed to the strategy so it can read more from the same source.
		this.consumer = getSession().createConsumer(getDestination(),getMessageSelector(),getNoLocal());
	}

	/**
	 * Closes the JMS consumer within this aggregator.
	 */
	public void close() throws JMSException {
		if (consumer != null) {
			consumer.close();
		}
	}

	/**
	 * Gets the message listener of the JMS consumer within this aggregator.
	 */
	public javax.jms.MessageListener getMessageListener() throws JMSException {
		if (consumer == null) {
			throw new FoundationBadStateArgumentException("initialConsumer");
		}
		// right now default implementation is just passing through to the underlying consumer once per reference
		// and there's no return aggregation handling for it at the moment
		return consumer.getMessageListener();
	}

	/**
	 * Gets the message selector of the JMS consumer within this aggregator.
	 */
	public String getMessageSelector() throws JMSException {
		// The selector is set once in the constructor, either null or trimmed and non-empty.
		assert (messageSelector == null) || (messageSelector.length() > 0 && messageSelector.trim().length() == messageSelector.length());
		return messageSelector;
	}

	/**
	 * Sets the message listener of the JMS consumer within this aggregator.
	 * This is a pass through method at the moment. No aggregation would be done during ASynch receive.
	 * @param messageListener the JMS message listener to use on this consumer.
	 */
	public void setMessageListener(javax.jms.MessageListener messageListener) throws JMSException {
		if (consumer == null) { // consumer objects are cached as a single reference, so that source information can be used by the aggregate strategies if needed.
			throw new FoundationBadStateArgumentException("initialConsumer");
		}
		consumer.setMessageListener(messageListener);
	}

	/**
	 * Subscribes to an aggregate message if there are others remaining. 
	 */
	public javax.jms.Message receive() throws JMSException {
		return receive(ReceiveWait.INDEFINITE,0);
	}

	/**
	 * Subscribes to an aggregate message if there are others remaining. 
	 */
	public javax.jms.Message receive(long timeout) throws JMSException {
		return receive(ReceiveWait.TIMEOUT,timeout);
	}

	/**
	 * Subscribes to an aggregate message if there are others remaining. 
	 * If there aren't any more and no more are expected, this will return immediately.
	 */
	public javax.jms.Message receiveNoWait() throws JMSException {
		return receive(ReceiveWait.IMMEDIATE,0);
	}

	/**
	 * Subscribes to an aggregate message if there are others remaining. 
	 * The aggregation mechanism uses a Session synchronization mechanism with an Active MQ Message that contains an aggregated message body.
	 */
	private javax.jms.Message receive(ReceiveWait type, long timeout) throws JMSException {
		// Returns null when no first message arrives, for example when nothing is queued for
		// receiveNoWait or the timeout expires.
		ActiveMQTextMessage aggregateMessage = null;
		javax.jms.Message initialMessage = null;

		/*
		 * This switch handles the receiving of the initial message and passing onto the appropriate aggregate strategy.
		 */
		switch(type) {
		case INDEFINITE:
			initialMessage = consumer.receive();
			break;
		case IMMEDIATE:
			initialMessage = consumer.receiveNoWait();
			break;
		// TIMEOUT lands here. Under JMS receive(long), a timeout of 0 waits indefinitely.
		default:
			initialMessage = consumer.receive(timeout);
			break;
		}

		// The strategy is only called once a first message is in hand.
		if (initialMessage != null) { // if a message is received, then it's time to pass on
			// The strategy's result is returned as is, and null is a legal result from it.
			aggregateMessage = getAggregationStrategy().aggregate(getSession(),getDestination(),getMessageSelector(),getNoLocal(),initialMessage,type,timeout);
		} 

		return aggregateMessage;
	}

	private void setDestination(javax.jms.Destination destination) {
		assert destination != null;
		this.destination = destination;
	}

	private void setMessageSelector(String messageSelector) {
		assert (messageSelector == null) || (messageSelector.length() > 0 && messageSelector.trim().length() == messageSelector.length());		
		this.messageSelector = messageSelector;
	}

	private void setNoLocal(boolean noLocal) {
		this.noLocal = noLocal;
	}

	private javax.jms.Destination getDestination() {
		assert destination != null;
		return this.destination;
	}

	private boolean getNoLocal() {
		return this.noLocal;
	}

	private javax.jms.Session getSession() {
		return this.session;
	}

	private void setSession(javax.jms.Session session) {
		this.session = session;
	}

	private void setAggregationStrategy(AggregationStrategy strategy) {
		this.aggregationStrategy = strategy;
	}

	/**
	 * Get the aggregation strategy for combining and managing multiple message bodies into one.
	 * @return returns an instance of a strategy
	 */
	private AggregationStrategy getAggregationStrategy() {
		assert aggregationStrategy != null;
		return aggregationStrategy;
	}

}
