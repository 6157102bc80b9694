package com.mitebex.foundation.component.communication.jms;

import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;

/**
 * The message producer factory interface creates message producers for a given session.
 */
public interface MessageProducerFactory {
	/**
	 * The producer is built on the supplied session, so it shares that session's thread and
	 * transaction context.
	 */
	MessageProducer createProducer(Session session) throws JMSException;
}
