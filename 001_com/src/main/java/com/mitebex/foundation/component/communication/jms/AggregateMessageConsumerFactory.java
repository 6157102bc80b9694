package com.mitebex.foundation.component.communication.jms;

import com.mitebex.foundation.exceptions.FoundationNullArgumentException;
import com.mitebex.foundation.utility.StringUtility;

/*
 * MessageConsumer Factory for aggregate types.  This implements MessageConsumerFactory.   
 * This one is relatively generic pending what strategy is passed in from the Client.
 * AggregationStrategies must conform to the interface in order to be used with this.
 * See getAggregationStrategy.
 */
public class AggregateMessageConsumerFactory implements MessageConsumerFactory {
	private javax.jms.Destination destination;
	private String messageSelector;
	private boolean noLocal;
	private AggregationStrategy aggregationStrategy;

	/**
	 * Unlike the consumer, this constructor does not reject a null strategy. The failure surfaces
	 * only in createConsumer, through the assert in getAggregationStrategy or the consumer's own
	 * null check.
	 */
	public AggregateMessageConsumerFactory(AggregationStrategy aggregationStrategy, javax.jms.Destination destination, 
			String messageSelector, boolean noLocal) {

		if (destination == null) {
			throw new FoundationNullArgumentException("destination");
		}

		// The selector is normalized once here, so every consumer receives the same form that the
		// setter asserts.
		String selector = StringUtility.normalize(messageSelector);

		setDestination(destination); // cache off destination and other init data to new wrappers
		setMessageSelector(selector);
		setNoLocal(noLocal);
		setAggregationStrategy(aggregationStrategy);
	}

	/**
	 * Each call opens a new JMS consumer on the given session. All consumers share this factory's
	 * destination, selector, noLocal and one strategy instance.
	 */
	public javax.jms.MessageConsumer createConsumer(javax.jms.Session session) throws javax.jms.JMSException {
		return new AggregateMessageConsumer(this.getAggregationStrategy(),this.getDestination(),this.getMessageSelector(),this.getNoLocal(),session);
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

	private String getMessageSelector() {
		return this.messageSelector;
	}

	private boolean getNoLocal() {
		return this.noLocal;
	}

	/**
	 * Get the aggregation strategy for combining and managing multiple message bodies into one
	 * @return returns an instance of a strategy
	 */
	private AggregationStrategy getAggregationStrategy() {
		assert aggregationStrategy != null;
		return aggregationStrategy;
	}

	private void setAggregationStrategy(AggregationStrategy aggregationStrategy) {
		this.aggregationStrategy = aggregationStrategy;
	}	
}
