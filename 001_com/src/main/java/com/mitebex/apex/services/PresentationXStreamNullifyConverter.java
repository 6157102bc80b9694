/*
 * Clears the presentation of each response choice on a delivery message before handing it to the
 * JavaBean converter, so the written output carries no presentation data.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.model.messaging.NotificationDeliveryMessageImpl;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.javabean.JavaBeanConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;
import com.quabelor.reb.client.panel.ResponseChoice;

/** This converter nulls out the Presentation fields of the response choices in NotificationDeliveryMessages
 * before marshalling them.
 *
 */
public class PresentationXStreamNullifyConverter extends JavaBeanConverter {

	public PresentationXStreamNullifyConverter(Mapper mapper) {
		// Binds the converter to NotificationDeliveryMessageImpl, which the cast in marshal relies
		// on.
		super(mapper, NotificationDeliveryMessageImpl.class);
	}

	
	@Override
	public void marshal(Object o, HierarchicalStreamWriter writer,
			MarshallingContext context) {
		NotificationDeliveryMessageImpl deliveryMsg = (NotificationDeliveryMessageImpl) o;
		// An empty choice list skips straight to normal marshalling.
		for(ResponseChoice choice : deliveryMsg.getResponseChoices()){
			choice.setPresentation(null);
		}
		
		super.marshal(o, writer, context);
		
	}
	

}
