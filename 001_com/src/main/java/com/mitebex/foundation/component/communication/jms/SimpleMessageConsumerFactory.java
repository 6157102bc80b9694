package com.mitebex.foundation.component.communication.jms;

import com.mitebex.foundation.exceptions.FoundationNullArgumentException;
import com.mitebex.foundation.utility.StringUtility;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Session;

/**
 * Holds the consumer settings once, so every session it is given gets an equal consumer.
 */
public class SimpleMessageConsumerFactory implements MessageConsumerFactory {
	private Destination destination;
	private String messageSelector;
	private boolean noLocal;

	/**
	 * Constructs a message consumer that is created from a destination,
	 * message selector and noLocal flag.
	 *
	 * @param destination The non-null destination to consume from.  Note that this can be a temporary
	 * destination.
	 * @param messageSelector An optional message selector.  An empty message selector is equivalent
	 * to no message selector.
	 * @param noLocal The noLocal flag to apply to the consumer.
	 */
	public SimpleMessageConsumerFactory(Destination destination, String messageSelector, boolean noLocal) {
		if (destination == null)
			throw new FoundationNullArgumentException("destination");

		setDestination(destination);
		// Normalizing lets the setter assert the stored selector is null or non-empty with no
		// leading or trailing whitespace, so an empty selector is the same as none.
		setMessageSelector(StringUtility.normalize(messageSelector));
		setNoLocal(noLocal);
	}

	/**
	 * @see com.mitebex.foundation.component.communication.jms.MessageConsumerFactory#createConsumer(javax.jms.Session)
	 */
	public MessageConsumer createConsumer(Session session) throws JMSException {
		// A new consumer is created on each call; the caller owns it and must close it.
		return session.createConsumer(getDestination(), getMessageSelector(), getNoLocal());
	}

	private void setDestination(Destination destination) {
		assert destination != null;
		this.destination = destination;
	}

	private void setMessageSelector(String messageSelector) {
		assert messageSelector == null || (messageSelector.length() > 0 && messageSelector.trim().length() == messageSelector.length());
		this.messageSelector = messageSelector;
	}

	private void setNoLocal(boolean noLocal) {
		this.noLocal = noLocal;
	}

	private Destination getDestination() {
		assert destination != null;
		return destination;
	}

	private String getMessageSelector() {
		assert messageSelector == null || (messageSelector.length() > 0 && messageSelector.trim().length() == messageSelector.length());
		return messageSelector;
	}

	private boolean getNoLocal() {
		return noLocal;
	}
}
