/*
 * Builds a new MuxMessageProducer, and with it a new destination-less JMS producer, for each
 * session passed to createProducer; the factory holds no state.
 */
package com.mitebex.foundation.component.communication.jms;

import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;

public class MuxMessageProducerFactory implements MessageProducerFactory {
	public MuxMessageProducerFactory() {
		super();
	}

	@Override
	public MessageProducer createProducer(Session session) throws JMSException {
		return new MuxMessageProducer(session);
	}
}
