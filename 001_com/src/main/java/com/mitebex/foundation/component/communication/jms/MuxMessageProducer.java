/*
 * Turns one JMS producer with no fixed destination into a producer that can route each message on
 * its own. The constructor creates that wrapped producer from the given session, and it is never
 * replaced; every method delegates to it. Only send(Message) adds behaviour: it reads the
 * destination and expiration from the message headers and always sends persistently at the default
 * priority.
 */
package com.mitebex.foundation.component.communication.jms;

import com.mitebex.foundation.exceptions.FoundationNullArgumentException;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;

public class MuxMessageProducer implements javax.jms.MessageProducer {
	private MessageProducer wrappedProducer;
	
	public MuxMessageProducer(Session session) throws javax.jms.JMSException {
		// A null session is rejected before createProducer is called, so nothing is created on
		// failure.
		if (session == null) {
			throw new FoundationNullArgumentException("session");
		}
		// Under JMS a null destination makes an unidentified producer, so the target comes with
		// each send rather than from the producer.
		setWrappedProducer(session.createProducer(null));
	}
	
	@Override
	public void close() throws JMSException {
		getWrappedProducer().close();
	}
	@Override
	public int getDeliveryMode() throws JMSException {
		return getWrappedProducer().getDeliveryMode();
	}
	@Override
	public Destination getDestination() throws JMSException {
		return getWrappedProducer().getDestination();
	}
	@Override
	public boolean getDisableMessageID() throws JMSException {
		return getWrappedProducer().getDisableMessageID();
	}
	@Override
	public boolean getDisableMessageTimestamp() throws JMSException {
		return getWrappedProducer().getDisableMessageTimestamp();
	}
	@Override
	public int getPriority() throws JMSException {
		return getWrappedProducer().getPriority();
	}
	@Override
	public long getTimeToLive() throws JMSException {
		return getWrappedProducer().getTimeToLive();
	}
	
	/**
	 * Sends the message persistently with the default priority, using the message expiration as time to live.
	 * 
	 * The mux message producer supports dynamic routing via a destination specified in the message header.  If the message header
	 * holds no destination, then the message is passed to the wrapped producer without one.
	 * 
	 * @param message the non-null JMS message to be sent
	 */
	@Override
	public void send(Message message) throws JMSException {
		// The message must be non-null; otherwise this call throws NullPointerException before
		// anything is sent.
		Destination destination = message.getJMSDestination();
		// The expiration header is passed unchanged as the time-to-live; for example a header of 0
		// gives a ttl of 0, which JMS treats as never expiring.
		long ttl = message.getJMSExpiration();
		if (destination != null) {
			// The explicit mode and priority here override any defaults set through
			// setDeliveryMode or setPriority, so those setters have no effect on this overload.
			getWrappedProducer().send(destination, message, DeliveryMode.PERSISTENT, Message.DEFAULT_PRIORITY, ttl);
		} else {
			getWrappedProducer().send(message, DeliveryMode.PERSISTENT, Message.DEFAULT_PRIORITY, ttl);
		}
	}
	/**
	 * Passes straight through, so this form uses the wrapped producer's current default mode,
	 * priority and time-to-live.
	 */
	@Override
	public void send(Destination destination, Message message) throws JMSException {
		getWrappedProducer().send(destination, message);
	}
	@Override
	public void send(Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
		getWrappedProducer().send(message, deliveryMode, priority, timeToLive);
	}
	@Override
	public void send(Destination destination, Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
		getWrappedProducer().send(destination, message, deliveryMode, priority, timeToLive);
	}
	@Override
	public void setDeliveryMode(int deliveryMode) throws JMSException {
		getWrappedProducer().setDeliveryMode(deliveryMode);
	}
	@Override
	public void setDisableMessageID(boolean value) throws JMSException {
		getWrappedProducer().setDisableMessageID(value);
	}
	@Override
	public void setDisableMessageTimestamp(boolean value) throws JMSException {
		getWrappedProducer().setDisableMessageTimestamp(value);
	}
	@Override
	public void setPriority(int priority) throws JMSException {
		getWrappedProducer().setPriority(priority);
	}
	@Override
	public void setTimeToLive(long timeToLive) throws JMSException {
		getWrappedProducer().setTimeToLive(timeToLive);
	}
	
	private void setWrappedProducer(MessageProducer wrappedProducer) {
		assert wrappedProducer != null;
		this.wrappedProducer = wrappedProducer;
	}
	
	private MessageProducer getWrappedProducer() {
		assert wrappedProducer != null;
		return wrappedProducer;
	}
}
