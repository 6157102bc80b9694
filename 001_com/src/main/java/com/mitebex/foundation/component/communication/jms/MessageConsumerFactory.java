package com.mitebex.foundation.component.communication.jms;

import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Session;

/**
 * The message consumer factory interface creates message consumers for a given session.
 */
public interface MessageConsumerFactory {
	/**
	 * The consumer is built on the supplied session, so it shares that session's thread and
	 * transaction context.
	 */
	MessageConsumer createConsumer(Session session)	throws JMSException;
}
