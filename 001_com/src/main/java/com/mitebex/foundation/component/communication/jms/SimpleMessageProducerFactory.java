package com.mitebex.foundation.component.communication.jms;

import com.mitebex.foundation.exceptions.FoundationInvalidArgumentException;
import com.mitebex.foundation.exceptions.FoundationNullArgumentException;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;

/**
 * Creates producers for a single destination with a fixed time to live.
 */
public class SimpleMessageProducerFactory implements MessageProducerFactory {
	private Destination destination;
	private long ttl;

	/**
	 * Constructs a producer factory for the specified destination and the default
	 * time to live (i.e., 0).
	 *
	 * @param destination The destination to send to.  Note that this can be a
	 * temporary destination.
	 */
	public SimpleMessageProducerFactory(Destination destination) {
		// A time to live of 0 means messages never expire under JMS.
		this(destination, 0);
	}

	/**
	 * Constructs a producer factory for the specified destination for messages
	 * with the specified time to live.
	 *
	 * @param destination The destination to send to.  Note that this can be a
	 * temporary destination.
	 * @param ttl The non-negative amount of miliseconds the messages should live.
	 */
	public SimpleMessageProducerFactory(Destination destination, long ttl) {
		if (destination == null)
			throw new FoundationNullArgumentException("destination");

		if (ttl < 0)
			throw new FoundationInvalidArgumentException("negative ttl");

		setDestination(destination);
		setTtl(ttl);
	}


	/**
	 * @see com.mitebex.foundation.component.communication.jms.MessageProducerFactory#createProducer(javax.jms.Session)
	 */
	public MessageProducer createProducer(Session session) throws JMSException {
		MessageProducer producer = session.createProducer(getDestination());
		// The time to live is applied per producer, so every send through it uses this value
		// unless the send passes its own.
		producer.setTimeToLive(getTtl());
		return producer;
	}

	private void setDestination(Destination destination) {
		assert destination != null;
		this.destination = destination;
	}

	private void setTtl(long ttl) {
		assert ttl >= 0;
		this.ttl = ttl;
	}

	private Destination getDestination() {
		assert destination != null;
		return destination;
	}

	/**
	 * The long is boxed here and unboxed again by setTimeToLive.
	 */
	private Long getTtl() {
		assert ttl >= 0;
		return ttl;
	}
}
