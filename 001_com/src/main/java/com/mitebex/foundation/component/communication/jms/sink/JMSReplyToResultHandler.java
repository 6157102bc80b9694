package com.mitebex.foundation.component.communication.jms.sink;

import com.mitebex.foundation.component.communication.jms.MessageWrapper;
import com.mitebex.foundation.component.communication.jms.transformer.ObjectTransformer;
import com.mitebex.foundation.exceptions.FoundationNullArgumentException;

import javax.jms.DeliveryMode;
import javax.jms.Message;

/**
 * A result handler that uses the reply status of a message to send it back
 * to the original Sender via the Producer referenced in the MessageWrapper.
 *
 */
public class JMSReplyToResultHandler implements ResultHandler<MessageWrapper> {
	public static String REPLY_PROPERTY = "request.reply";
	public static String EXCEPTION_PROPERTY = "request.exception";
	private ObjectTransformer<? extends Message, Object> resultTransformer;

	/**
	 * Constructs a result handler that sends any results back via the
	 * Producer used in a wrapped message.
	 *
	 * @param resultTransformer The non-null object that is responsible for
	 * taking incoming result objects received from the method call and
	 * transforming them into JMS messages that are set as the reply.
	 */
	public JMSReplyToResultHandler(
			ObjectTransformer<? extends Message, Object> resultTransformer) {
		if (resultTransformer == null)
			throw new FoundationNullArgumentException("resultTransformer");

		setResultTransformer(resultTransformer);
	}

	/**
	 * Sends the result back as a reply if the wrapped message has a
	 * reply-to destination.
	 */
	public void handleResult(MessageWrapper wrapper, Object result) throws Exception {
		if (wrapper == null)
			throw new FoundationNullArgumentException("wrapper");

		// A message with no reply-to destination is not answered, and its result is dropped.
		if (wrapper.getMessage().getJMSReplyTo() != null)
			sendReply(wrapper, result, false);
	}

	/**
	 * @see com.mitebex.foundation.component.communication.jms.sink.ResultHandler#handleException(Object, Exception)
	 */
	public void handleException(MessageWrapper wrapper, Exception ex)
			throws Exception {
		if (wrapper == null)
			throw new FoundationNullArgumentException("wrapper");

		if (wrapper.getMessage().getJMSReplyTo() != null)
			sendReply(wrapper, ex, true);
		else
			throw ex;
	}

	private void sendReply(MessageWrapper wrapper, Object result, boolean exception) throws Exception {
		assert wrapper != null;
		assert wrapper.getMessage().getJMSReplyTo() != null;

		// Transform result to message
		Message reply = getResultTransformer().transform(result);
		// Copying the correlation id lets the requester match this reply to its request.
		reply.setJMSCorrelationID(wrapper.getMessage().getJMSCorrelationID());
		reply.setBooleanProperty(REPLY_PROPERTY, true);
		// The exception flag lets the receiver tell an error reply from a normal result, since
		// both go through the same transformer.
		reply.setBooleanProperty(EXCEPTION_PROPERTY, exception);

		// Send message back to producer - note that the TTL is set to 0 here
		// b/c we always want this message to be delivered.
		wrapper.getProducer().send(
				wrapper.getMessage().getJMSReplyTo(),
				reply,
				DeliveryMode.PERSISTENT,
				Message.DEFAULT_PRIORITY,
				0);
	}

	private void setResultTransformer(
			ObjectTransformer<? extends Message, Object> resultTransformer) {
		assert resultTransformer != null;
		this.resultTransformer = resultTransformer;
	}

	private ObjectTransformer<? extends Message, Object> getResultTransformer() {
		assert resultTransformer != null;
		return resultTransformer;
	}
}
