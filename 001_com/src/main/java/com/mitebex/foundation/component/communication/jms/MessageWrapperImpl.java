/*
 * Bundles a JMS message with the session, consumer and producer it belongs to into one holder. The
 * constructor checks all four references for null and only then stores them through private
 * setters; the getters hand back those same references, and nothing in this class can replace them
 * afterwards.
 */
package com.mitebex.foundation.component.communication.jms;

import com.mitebex.foundation.exceptions.FoundationNullArgumentException;

import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;

/**
 * Basic implementation of a message wrapper used for maintaining the pair of message, message consumer,
 * message producer, and associated session. 
 */
public class MessageWrapperImpl implements MessageWrapper {
	private Message message;
	private Session session;
	private MessageConsumer consumer;
	private MessageProducer producer;
	
	public MessageWrapperImpl(Message message, Session session, MessageConsumer consumer, MessageProducer producer) {
		// Each argument is checked in turn before any field is set, so a null throws
		// FoundationNullArgumentException naming the first missing argument and no half-filled
		// wrapper is ever built.
		if (message == null) {
			throw new FoundationNullArgumentException("message");
		}
		if (session == null) {
			throw new FoundationNullArgumentException("session");
		}
		if (consumer == null) {
			throw new FoundationNullArgumentException("consumer");
		}
		if (producer == null) {
			throw new FoundationNullArgumentException("producer");
		}

		setMessage(message);
		setSession(session);
		setConsumer(consumer);
		setProducer(producer);
	}
	
	@Override
	public Message getMessage() {
		// Holds by construction; the assertion only runs when assertions are enabled.
		assert message != null;
		return message;
	}
	
	@Override
	public Session getSession() {
		assert session != null;
		return session;
	}
	
	@Override
	public MessageConsumer getConsumer() {
		assert consumer != null;
		return consumer;		
	}
	
	@Override
	public MessageProducer getProducer() {
		assert producer != null;
		return producer;		
	}

	private void setMessage(Message message) {
		assert message != null;
		this.message = message;
		
	}
	
	private void setSession(Session session) {
		assert session != null;
		this.session = session;
	}

	private void setConsumer(MessageConsumer consumer) {
		assert consumer != null;
		this.consumer = consumer;
	}
	
	private void setProducer(MessageProducer producer) {
		assert producer != null;
		this.producer = producer;
	}
}
