/*
 * Deserialises XStream XML carried in a JMS TextMessage; any other input, null included, comes
 * back unchanged.
 */
package com.mitebex.foundation.component.communication.jms.transformer;

import com.mitebex.foundation.exceptions.FoundationNullArgumentException;
import com.thoughtworks.xstream.XStream;

import javax.jms.JMSException;
import javax.jms.TextMessage;

/**
 * Transforms a TextMessage holding an XStream serialized XML object into that object.
 * Any other input is returned unchanged.
 *
 */
@SuppressWarnings("rawtypes")
public class XStreamTransformer implements ObjectTransformer {

	private XStream xstream;
	
	public XStreamTransformer(XStream xstream) {
		super();
		if(xstream == null){
			throw new FoundationNullArgumentException("xstream");
		}
		setXStream(xstream);
	}

	/**
	 * Because the raw ObjectTransformer type is used, input and output are plain Object and
	 * callers must cast the result.
	 */
	@Override
	public Object transform(Object input) throws JMSException {
		if(input instanceof TextMessage)	{
			// If a TextMessage's text is not valid XStream XML, fromXML throws rather than falling
			// back to returning the input.
			return getXStream().fromXML(((TextMessage)input).getText());
		}
		else	{
			return input;
		}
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
