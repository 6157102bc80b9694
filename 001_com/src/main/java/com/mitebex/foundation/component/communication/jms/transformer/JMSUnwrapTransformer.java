/*
 * Turns a wrapped JMS message back into an object by reading the text of its TextMessage and
 * parsing it with the supplied XStream instance. This reverses the XML-in-TextMessage form that
 * the wrap transformer builds.
 */
package com.mitebex.foundation.component.communication.jms.transformer;

import com.mitebex.foundation.component.communication.jms.MessageWrapper;
import com.mitebex.foundation.exceptions.FoundationInvalidArgumentException;
import com.mitebex.foundation.exceptions.FoundationNullArgumentException;
import com.thoughtworks.xstream.XStream;

import javax.jms.JMSException;
import javax.jms.TextMessage;

/**
 * Transforms a MessageWrapper to the object inside the JMS message
 * wrapped by the MessageWrapper by de-serializing the message.
 */
public class JMSUnwrapTransformer implements ObjectTransformer<Object, MessageWrapper> {

	private XStream xstream;
	
	public JMSUnwrapTransformer(XStream xstream) {
		super();
		if(xstream == null){
			throw new FoundationNullArgumentException("xstream");
		}
		setXStream(xstream);
	}

	@Override
	public Object transform(MessageWrapper input) throws JMSException {
		if(input == null)	{
			throw new FoundationNullArgumentException("input");
		}
		// Only text messages carry the XML; any other message type, and a null wrapped message, is
		// rejected as an invalid argument.
		if(!(input.getMessage() instanceof TextMessage)) {
			throw new FoundationInvalidArgumentException("Wrapped message must be a JMS TextMessage");
		}
		// The result's type is whatever class the XML names, so callers must cast it.
		return getXStream().fromXML(((TextMessage)input.getMessage()).getText());
	}

	private void setXStream(XStream xstream) {
		assert xstream != null;
		this.xstream = xstream;
	}

	private XStream getXStream() {
		assert this.xstream != null;
		return xstream;
	}

}
