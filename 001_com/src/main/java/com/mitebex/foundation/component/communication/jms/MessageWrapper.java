package com.mitebex.foundation.component.communication.jms;

import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;

/**
 * The jms message wrapper provides a means to wrap a message with its owning consumer and
 * consuming session.
 */
public interface MessageWrapper {
	/**
	 * The message stays paired with the session, consumer and producer it came with, so later work
	 * can use the same objects.
	 */
	Message getMessage();
	Session getSession();
	MessageConsumer getConsumer();
	MessageProducer getProducer();
}
