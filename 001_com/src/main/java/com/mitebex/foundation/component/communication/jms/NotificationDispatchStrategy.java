package com.mitebex.foundation.component.communication.jms;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.component.communication.MessageBusMessage;
import com.mitebex.foundation.component.communication.MessageContainerMessage;
import com.mitebex.foundation.component.communication.RoutingProperty;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.List;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;

import org.apache.activemq.command.ActiveMQTextMessage;

/**
 * Notification Aggregation Strategy.
 *
 */
public class NotificationDispatchStrategy extends FoundationObject implements AggregationStrategy {
	private XStream xstream = createXStream();
	private int DEFAULT_AGGREGATION_SIZE = 10;
	
	/**
	 * implements the aggregation strategy for the component.
	 * 
	 */
	@Override
	public ActiveMQTextMessage aggregate(Session session, 
									Destination destination, 
									String selector, 
									boolean noLocal, 
									Message initialMessage, 
									AggregateMessageConsumer.ReceiveWait type, 
									long timeout) throws JMSException {
		MessageConsumer batchConsumer = null;
		ActiveMQTextMessage aggregateMessage = null;
		List<MessageBusMessage> mbMessages = new ArrayList<MessageBusMessage>();
		MessageBusMessage mbFirstMessage, mbMessage;
		Message message;
		// Starts at 10 and is replaced by a JOB_SIZE property when one is present, so a JOB_SIZE
		// of "3" means the first message plus at most two more.
		long aggregationSize = DEFAULT_AGGREGATION_SIZE;
		try
		{	
			// always have the 1st one sent.
			mbFirstMessage = (MessageBusMessage)getXStream().fromXML(((ActiveMQTextMessage)initialMessage).getText());
			mbMessages.add(mbFirstMessage);
			
			String jobSize = initialMessage.getStringProperty(RoutingProperty.JOB_SIZE.toString());
			if (jobSize != null)
				aggregationSize = Integer.parseInt(jobSize);
			
			// A size of 1 or less sends only the initial message, wrapped in a container like any
			// batch.
			if (aggregationSize > 1) // if aggregation is even needed
			{	
				String protocolProvider = initialMessage.getStringProperty(RoutingProperty.PROVIDER_ID.toString());
				// Without a provider id no batch selector is built, so only the initial message is
				// aggregated.
				if (protocolProvider != null)
				{
					// build aggregate selector; quotes in values are doubled to stay inside the selector literal.
					String providerSelector = RoutingProperty.PROVIDER_ID.toString() + "='" + protocolProvider.replace("'", "''") + "'";
					// The caller's selector is ANDed with the provider clause, so extra messages
					// match both the caller's filter and the first message's provider.
					String batchSelector = (selector == null ? providerSelector : selector + " AND " + providerSelector);
					
					// is the message class set specificallly.
					String messageClass = initialMessage.getStringProperty("message_class");
					if (messageClass != null) {
						String messageClassSelector = "message_class='" + messageClass.replace("'", "''") + "'";
						// batchSelector already holds the provider clause here, so this always
						// appends the message_class clause with AND.
						batchSelector = (batchSelector == null || batchSelector.isEmpty() ? messageClassSelector : batchSelector + " AND " + messageClassSelector);
					}	
					
					// create the message consumer.
					batchConsumer = session.createConsumer(destination, batchSelector, noLocal);
					
					// now loop through and get enough messages to meet job size. use the same read rule as the 1st message.
					for (int i = 0; i < aggregationSize-1; i++) 
					{
						message = null; // clear between iterations
						if (type == AggregateMessageConsumer.ReceiveWait.INDEFINITE) 
							message = batchConsumer.receive();
						else if (type == AggregateMessageConsumer.ReceiveWait.IMMEDIATE) 
							message = batchConsumer.receiveNoWait();
						else
							message = batchConsumer.receive(timeout);
						
						// A null from receiveNoWait, a timed-out receive or a closed consumer ends
						// the batch early with whatever has been gathered.
						if (message == null)
							break;
						
						mbMessage = (MessageBusMessage)getXStream().fromXML(((ActiveMQTextMessage)message).getText());
						mbMessages.add(mbMessage);
					}
				}	
			}
			
			// now build up the aggregate message
			if (mbMessages.size() > 0) {
				aggregateMessage = new ActiveMQTextMessage();
				MessageContainerMessage messageContainer = new MessageContainerMessage(mbMessages);
				aggregateMessage.setText(getXStream().toXML(messageContainer));
				aggregateMessage.setStringProperty("targeted_component_type", "CONSUMER");
				// Each aggregate is marked transient, and a batch may be smaller than the job
				// size.
				aggregateMessage.setBooleanProperty("message_transient", true); // aggregating implies transient/incomplete 
			}
		}
		finally
		{	// not time critical
			// The consumer is closed on every path, so a failed parse does not leave a
			// selector-bound consumer attached to the session.
			if (batchConsumer != null)
				batchConsumer.close();
		}
			
		// all done.
		return aggregateMessage;
	}
	
	private XStream getXStream() {
		assert(this.xstream != null);
		return this.xstream;
	}
	
	/**
	 * Default security is turned on first, then only the MessageBusMessage hierarchy and the
	 * com.mitebex package types are allowed to be deserialized.
	 */
	private static XStream createXStream() {
		XStream xs = new XStream();
		XStream.setupDefaultSecurity(xs);
		xs.allowTypeHierarchy(MessageBusMessage.class);
		xs.allowTypesByWildcard(new String[] { "com.mitebex.**" });
		return xs;
	}
}
