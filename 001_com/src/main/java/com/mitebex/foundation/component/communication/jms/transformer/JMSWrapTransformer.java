/*
 * Serialises any object to XML with the supplied XStream and places the text in a new ActiveMQ
 * text message, created directly rather than through a session.
 */
package com.mitebex.foundation.component.communication.jms.transformer;

import com.mitebex.foundation.exceptions.FoundationNullArgumentException;
import com.thoughtworks.xstream.XStream;

import javax.jms.JMSException;
import javax.jms.TextMessage;

import org.apache.activemq.command.ActiveMQTextMessage;

/**
 * Transforms an input object to a JMS TextMessage holding its XStream XML form.
 *
 */
public class JMSWrapTransformer implements ObjectTransformer<TextMessage, Object>{

	private XStream xstream;
	
	public JMSWrapTransformer(XStream xstream) {
		super();
		if(xstream == null){
			throw new FoundationNullArgumentException("xstream");
		}
		setXStream(xstream);
	}

	@Override
	public TextMessage transform(Object input) throws JMSException {
		// The message is built with no session, destination or properties; only its text is set.
		TextMessage textMessage = new ActiveMQTextMessage();
		textMessage.setText(getXStream().toXML(input));
		return textMessage;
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
