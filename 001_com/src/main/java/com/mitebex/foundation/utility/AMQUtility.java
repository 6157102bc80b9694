/*
 * Administers an embedded ActiveMQ broker by working on its internal objects rather than only
 * through the JMS API. Each public method checks its arguments, resolves the JMS Queue or Topic to
 * the broker's region destination through getPhysicalDestination, and then acts through the
 * broker's admin view, a JMX view object, or the region queue directly. The queue methods that
 * look up a region destination throw FoundationInvalidArgumentException when the broker holds
 * none, while isCreated and getSize report that case as false or zero. Moves build a
 * ConnectionContext and convert the target into an ActiveMQ destination, and queue methods that
 * are not public are reached by reflection through invokeHidden. sendMessage alone goes through
 * the JMS client, over an in-VM connection it opens and closes on each call.
 */
package com.mitebex.foundation.utility;

import com.mitebex.foundation.exceptions.FoundationInvalidArgumentException;
import com.mitebex.foundation.exceptions.FoundationNullArgumentException;

import java.io.IOException;
import java.util.List;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.Topic;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.ConnectionContext;
import org.apache.activemq.broker.jmx.DestinationView;
import org.apache.activemq.broker.jmx.QueueView;
import org.apache.activemq.broker.region.MessageReference;
import org.apache.activemq.broker.region.MessageReferenceFilter;
import org.apache.activemq.command.ActiveMQDestination;
import org.apache.activemq.command.ActiveMQMessage;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.apache.activemq.filter.NonCachedMessageEvaluationContext;
import org.apache.activemq.util.JMSExceptionSupport;

/**
 * Every method is static and takes the embedded BrokerService explicitly, and nothing is kept
 * between calls, so each call resolves its destination again.
 */
public class AMQUtility extends JMSUtility
{
	
	/**
	 * The broker-set arrival time that deleteOldMessages puts in a selector; the code compares it
	 * with System.currentTimeMillis() minus ttl, so it is treated as milliseconds.
	 */
	private static final String JMS_PROPERTY_BROKER_IN_TIME = "JMSActiveMQBrokerInTime";


	/**
	 * Returns true when the broker's destination map already has a region destination for this
	 * Queue or Topic; it only looks and never creates one.
	 */
	public static boolean isCreated(
		Destination	destination,
		BrokerService	brokerService)
		throws Exception
	{
		if (destination == null)
		{
			throw new FoundationNullArgumentException("destination");
		}

		if (brokerService == null)
		{
			throw new FoundationNullArgumentException("brokerService");
		}

		return getPhysicalDestination(destination, brokerService) != null;
	}



	public static void delete(
		Destination	destination,
		BrokerService	brokerService)
		throws Exception
	{
		if (destination == null)
		{
			throw new FoundationNullArgumentException("destination");
		}

		if (brokerService == null)
		{
			throw new FoundationNullArgumentException("brokerService");
		}

		// Queues and topics are removed by name through the broker's admin view; any other
		// Destination kind is rejected with FoundationInvalidArgumentException.
		if (destination instanceof Queue)
		{
			brokerService.getAdminView()
				.removeQueue(((Queue) destination).getQueueName());
		}
		else if (destination instanceof Topic)
		{
			brokerService.getAdminView()
				.removeTopic(((Topic) destination).getTopicName());
		}
		else
		{
			throw new FoundationInvalidArgumentException(
				"unexpected destination: " + destination);
		}
	}



	/**
	 * Returns the broker's queue size for the destination, or 0 when the broker holds no such
	 * destination, so a missing destination and an empty one give the same answer.
	 */
	public static long getSize(
		Destination	destination,
		BrokerService	brokerService)
		throws Exception
	{
		if (destination == null)
		{
			throw new FoundationNullArgumentException("destination");
		}

		if (brokerService == null)
		{
			throw new FoundationNullArgumentException("brokerService");
		}

		org.apache.activemq.broker.region.Destination
			physicalDestination =
			getPhysicalDestination(destination, brokerService);

		// A DestinationView is built over the region destination only to read its queue size.
		return physicalDestination == null ? 0 :
			new DestinationView(
				brokerService.getAdminView().getBroker(),
				physicalDestination)
			.getQueueSize();
	}



	/**
	 * Removes every message from the queue; the cast at the end relies on the region destination
	 * for a Queue being a region Queue.
	 */
	public static void purge(
		Queue		queue,
		BrokerService	brokerService)
		throws Exception
	{
		if (queue == null)
		{
			throw new FoundationNullArgumentException("destination");
		}

		if (brokerService == null)
		{
			throw new FoundationNullArgumentException("brokerService");
		}

		org.apache.activemq.broker.region.Destination
			physicalDestination =
			getPhysicalDestination(queue, brokerService);

		if (physicalDestination == null)
		{
			throw new FoundationInvalidArgumentException(
				"unknown queue: " + queue);
		}
		
		((org.apache.activemq.broker.region.Queue)
			physicalDestination).purge();
	}

	

	/**
	 * Removes the single message whose JMS message ID is messageId and returns the boolean result
	 * of QueueView.removeMessage.
	 */
	public static boolean deleteMessage(
		final Queue			queue,
		final String			messageId,
		final BrokerService		brokerService) 
		throws Exception 
	{
		final org.apache.activemq.broker.region.Destination physicalDestination =
			getPhysicalDestination(queue, brokerService);

		if (physicalDestination == null) {
			throw new FoundationInvalidArgumentException("unknown queue: " + queue);
		}

		// The QueueView wraps the region queue so that its removal by message ID can be used.
		final QueueView queueView =
			new QueueView(
				brokerService.getAdminView().getBroker(),
				(org.apache.activemq.broker.region.Queue)physicalDestination);
		
		return queueView.removeMessage(messageId);
	}

	

	/**
	 * @return the number of messages successfully deleted.  A returned
	 * value of zero can mean no messages matched <code>selector</code>
	 * or was unsuccessful in deleting messages that match
	 * <code>selector</code>.
	 */
	public static int deleteMessages(
		final Queue			queue,
		final String			selector,
		final BrokerService		brokerService) 
		throws Exception 
	{
		if (queue == null) {
			throw new FoundationNullArgumentException("queue");
		}
		if (selector == null) {
			throw new FoundationNullArgumentException("selector");
		}
		if (brokerService == null) {
			throw new FoundationNullArgumentException("brokerService");
		}

		final org.apache.activemq.broker.region.Destination
			physicalDestination = getPhysicalDestination(
				queue, brokerService);

		if (physicalDestination == null) {
			throw new FoundationInvalidArgumentException("unknown queue: " + queue);
		}

		org.apache.activemq.broker.region.Queue physicalQueue =
			(org.apache.activemq.broker.region.Queue)physicalDestination;
		
		// Integer.MAX_VALUE as the limit leaves no practical cap on how many matching messages one
		// call removes.
		return physicalQueue.removeMatchingMessages(
			selector,
			Integer.MAX_VALUE);
	}

		

	/**
	 * @return the number of messages successfully deleted.  A returned
	 * value of zero can mean no messages matched <code>selector</code>
	 * or was unsuccessful in deleting messages that match
	 * <code>selector</code>.
	 */
	public static int deleteOldMessages(
		final Queue			queue,
		final long			ttl,
		final BrokerService		brokerService) 
		throws Exception 
	{
		if (queue == null) {
			throw new FoundationNullArgumentException("queue");
		}
		if (ttl < 0) {
			throw new FoundationInvalidArgumentException("negative ttl");
		}
		if (brokerService == null) {
			throw new FoundationNullArgumentException("brokerService");
		}
		
		// The selector keeps messages the broker took in more than ttl milliseconds ago; for
		// example, with a current time of 1,000,000 and a ttl of 60,000 it becomes
		// "JMSActiveMQBrokerInTime < 940000". A ttl of 0 matches every message that arrived before
		// this moment.
		return deleteMessages(
			queue,
			JMS_PROPERTY_BROKER_IN_TIME + " < " +
				(System.currentTimeMillis() - ttl),
			brokerService);
	}



	/**
	 * @return the number of messages successfully moved.  A returned
	 * value of zero can mean no messages matched <code>selector</code>
	 * or was unsuccessful in moving messages that match
	 * <code>selector</code>.
	 */
	public static int moveMessages(
		final Queue			queue,
		final String			selector,
		final Destination		destination,
		final BrokerService		brokerService) 
		throws Exception 
	{
		if (queue == null) {
			throw new FoundationNullArgumentException("queue");
		}
		if (selector == null) {
			throw new FoundationNullArgumentException("selector");
		}
		if (destination == null) {
			throw new FoundationNullArgumentException("destination");
		}
		if (brokerService == null) {
			throw new FoundationNullArgumentException("brokerService");
		}

		final org.apache.activemq.broker.region.Destination
			physicalDestination = getPhysicalDestination(
				queue, brokerService);

		if (physicalDestination == null) {
			throw new FoundationInvalidArgumentException("unknown queue: " + queue);
		}

		org.apache.activemq.broker.region.Queue physicalQueue =
			(org.apache.activemq.broker.region.Queue)physicalDestination;

		// Matching messages go to the target after it is converted into an ActiveMQ destination,
		// using a context that is bound to the source queue.
		return physicalQueue.moveMatchingMessagesTo(
			createConnectionContext(queue, brokerService),
			selector,
			convertDestination(destination));
	}



	/**
	 * Moves messages that match selector to destination and resets the expiration of each moved
	 * message on the way, so that its ttl is counted from the moment of the move.
	 */
	public static int moveMessagesWithTTL(
		final Queue			queue,
		final String			selector,
		final Destination		destination,
		final long			ttl,
		final BrokerService		brokerService) 
		throws Exception 
	{
		if (queue == null) {
			throw new FoundationNullArgumentException("queue");
		}
		if (selector == null) {
			throw new FoundationNullArgumentException("selector");
		}
		if (destination == null) {
			throw new FoundationNullArgumentException("destination");
		}
		if (ttl < 0) {
			throw new FoundationInvalidArgumentException("negative ttl");
		}
		if (brokerService == null) {
			throw new FoundationNullArgumentException("brokerService");
		}

		final org.apache.activemq.broker.region.Destination
			physicalDestination = getPhysicalDestination(
				queue, brokerService);

		if (physicalDestination == null) {
			throw new FoundationInvalidArgumentException("unknown queue: " + queue);
		}

		final org.apache.activemq.broker.region.Queue physicalQueue =
			(org.apache.activemq.broker.region.Queue) physicalDestination;
		
		// The queue's own selector filter is obtained by reflection, so the move reuses the
		// broker's selector handling and wraps it with the expiration rewrite below.
		final MessageReferenceFilter selectorFilter =
			(MessageReferenceFilter) invokeHidden(physicalQueue, "createSelectorFilter", selector);
		
		return physicalQueue.moveMatchingMessagesTo(
			createConnectionContext(queue, brokerService),
			new MessageReferenceFilter() {
				@Override
				public boolean evaluate(
					final ConnectionContext context,
					final MessageReference messageReference)
					throws JMSException {
					try {
						// Messages that do not match stay where they are and keep their
						// expiration; only matching ones are changed and moved.
						if (!(selectorFilter.evaluate(context, messageReference))) {
							return false;
						}
						// A ttl of 0 sets expiration 0, which JMS treats as never expiring;
						// otherwise a ttl of 30,000 at time T gives an expiration of T + 30,000.
						messageReference.getMessage().setExpiration(
							ttl > 0 ? System.currentTimeMillis() + ttl : 0);
						// The originalExpiration property is removed, the same step that sanitize
						// performs on a single message.
						messageReference.getMessage().setProperty(
							"originalExpiration", null);
						return true;
					}
					catch (IOException ex) {
						// evaluate may throw only JMSException, so an IOException from setProperty
						// is rethrown as one, carrying over just its message text.
						throw new JMSException(ex.getMessage());
					}
				}},
			convertDestination(destination),
			Integer.MAX_VALUE);
	}


		
	public static List<Message> getMessages(
		final Queue			queue,
		final String			selector,
		final BrokerService		brokerService) 
		throws Exception 
	{
		if (queue == null) {
			throw new FoundationNullArgumentException("queue");
		}
		if (selector == null) {
			throw new FoundationNullArgumentException("selector");
		}
		if (brokerService == null) {
			throw new FoundationNullArgumentException("brokerService");
		}

		final org.apache.activemq.broker.region.Destination
			physicalDestination = getPhysicalDestination(
				queue, brokerService);

		if (physicalDestination == null) {
			throw new FoundationInvalidArgumentException("unknown queue: " + queue);
		}

		final QueueView queueView =
			new QueueView(
				brokerService.getAdminView().getBroker(),
				(org.apache.activemq.broker.region.Queue)physicalDestination);
	
		// The double cast through List<?> gives the browse result the type List<Message> without
		// copying it.
		final List<Message> l = (List<Message>) (List<?>) queueView.browseMessages(selector);
		return l;
	}




	/**
	 * Clears the read-only flag on the message's properties so they can be set again, for example
	 * on a message obtained from the broker.
	 */
	public static void enablePropertyUpdate(
		ActiveMQMessage		message)
	{
		if (message == null)
		{
			throw new FoundationNullArgumentException("message");
		}

		message.setReadOnlyProperties(false);
	}



	public static void sanitize(
		ActiveMQMessage		message)
		throws JMSException
	{
		if (message == null)
		{
			throw new FoundationNullArgumentException("message");
		}

		try
		{
			message.setProperty(
				"originalExpiration", null);
		}
		catch (IOException ex)
		{
			// The IOException from setProperty is wrapped so that callers see only the
			// JMSException this method declares.
			throw JMSExceptionSupport.create(ex);
		}
	}



	/**
	 * Sends message through a new in-VM connection and returns the JMS message ID that is on the
	 * message after the send.
	 */
	public static String sendMessage(
		final Message			message,
		final Destination		destination,
		final int			deliveryMode,
		final int			priority,
		final long			ttl,
		final BrokerService		brokerService) 
		throws JMSException
	{
		if (message == null) {
			throw new FoundationNullArgumentException("message");
		}

		if (destination == null) {
			throw new FoundationNullArgumentException("destination");
		}

		if (deliveryMode != javax.jms.DeliveryMode.NON_PERSISTENT &&
		    deliveryMode != javax.jms.DeliveryMode.PERSISTENT) {
			throw new FoundationInvalidArgumentException("unknown deliveryMode");
		}
		
		// Priority must lie in the JMS range of 0 to 9, inclusive.
		if (priority < 0) {
			throw new FoundationInvalidArgumentException("priority < 0");
		}
		else if (priority > 9) {
			throw new FoundationInvalidArgumentException("priority > 9");
		}
		
		// A ttl of 0 is accepted and passed on to send, where JMS treats a zero time-to-live as no
		// expiry.
		if (ttl < 0) {
			throw new FoundationInvalidArgumentException("ttl < 0");
		}

		if (brokerService == null) {
			throw new FoundationNullArgumentException("brokerService");
		}

		// Closing this connection in the finally block also closes the session and producer
		// created on it, whether the send succeeds or throws.
		final Connection connection =
			createConnection(brokerService);

		try {
			final Session session =
				connection.createSession(
					false,
					Session.AUTO_ACKNOWLEDGE);

			final MessageProducer messageProducer =
				session.createProducer(destination);
			
			messageProducer.send(
				message,
				deliveryMode,
				priority,
				ttl);
			
			// The message ID is read only after send, because the JMS provider assigns it during
			// send.
			return message.getJMSMessageID();
		}
		finally {
			connection.close();
		}
	}
		



	/**
	 * Force the removal of any expired messages from the
	 * <code>queue</code>.
	 */
	public static void expireMessages(
		Queue		queue,
		BrokerService	brokerService)
		throws Exception
	{
		if (queue == null)
		{
			throw new FoundationNullArgumentException("queue");
		}

		if (brokerService == null)
		{
			throw new FoundationNullArgumentException("brokerService");
		}

		org.apache.activemq.broker.region.Destination
			physicalDestination =
			getPhysicalDestination(queue, brokerService);

		if (physicalDestination == null)
		{
			throw new FoundationInvalidArgumentException(
				"unknown queue: " + queue);
		}

		// No arguments are passed, so invokeHidden looks up the zero-parameter expireMessages
		// declared on the region Queue.
		invokeHidden((org.apache.activemq.broker.region.Queue)
			physicalDestination, "expireMessages");
	}



	/**
	 * Calls a method of the broker's queue that ActiveMQ keeps hidden
	 * (protected or private) in the version in use.
	 */
	private static Object invokeHidden(
		final org.apache.activemq.broker.region.Queue	queue,
		final String					name,
		final Object...					args)
		throws Exception
	{
		// Parameter types come from the runtime classes of the arguments, so the lookup finds only
		// a method declared with exactly those classes; for example, a String argument finds
		// createSelectorFilter(String). Arguments must not be null.
		final Class<?>[] types = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			types[i] = args[i].getClass();
		}
		// getDeclaredMethod searches only the region Queue class itself, not its superclasses.
		final java.lang.reflect.Method method =
			org.apache.activemq.broker.region.Queue.class.getDeclaredMethod(name, types);
		method.setAccessible(true);
		try {
			return method.invoke(queue, args);
		}
		catch (java.lang.reflect.InvocationTargetException ex) {
			// An Exception cause is rethrown unwrapped so callers see the queue's own failure; an
			// Error cause leaves the InvocationTargetException itself to be thrown.
			if (ex.getCause() instanceof Exception) {
				throw (Exception) ex.getCause();
			}
			throw ex;
		}
	}



	/**
	 * Returns the percentage of the queue's memory limit currently in use, as reported by its
	 * MemoryUsage.
	 */
	public static int getPercentMemoryUsage(
		Queue		queue,
		BrokerService	brokerService)
		throws Exception
	{
		if (queue == null)
		{
			throw new FoundationNullArgumentException("queue");
		}

		if (brokerService == null)
		{
			throw new FoundationNullArgumentException("brokerService");
		}

		org.apache.activemq.broker.region.Destination
			physicalDestination =
			getPhysicalDestination(queue, brokerService);

		if (physicalDestination == null)
		{
			throw new FoundationInvalidArgumentException(
				"unknown queue: " + queue);
		}

		return ((org.apache.activemq.broker.region.Queue)
			physicalDestination).getMemoryUsage().getPercentUsage();
	}



	/**
	 * Returns the bytes currently counted against the queue's memory usage.
	 */
	public static long getBytesMemoryUsage(
		Queue		queue,
		BrokerService	brokerService)
		throws Exception
	{
		if (queue == null)
		{
			throw new FoundationNullArgumentException("queue");
		}

		if (brokerService == null)
		{
			throw new FoundationNullArgumentException("brokerService");
		}

		org.apache.activemq.broker.region.Destination
			physicalDestination =
			getPhysicalDestination(queue, brokerService);

		if (physicalDestination == null)
		{
			throw new FoundationInvalidArgumentException(
				"unknown queue: " + queue);
		}

		return ((org.apache.activemq.broker.region.Queue)
			physicalDestination).getMemoryUsage().getUsage();
	}




	/**
	 * Looks up the broker's region destination for the given JMS destination; a null result means
	 * the broker holds none, which callers turn into false, 0 or an exception.
	 */
	private static org.apache.activemq.broker.region.Destination
		getPhysicalDestination(
		Destination	destination,
		BrokerService	brokerService)
		throws Exception
	{
		assert destination != null;
		assert brokerService != null;

		return (org.apache.activemq.broker.region.Destination)
			brokerService
			.getAdminView()
			.getBroker()
			.getDestinationMap()
			.get(destination);
	}




	/**
	 * Builds a context bound to this broker, whose non-caching evaluation context has the
	 * converted source destination set on it, for the move methods.
	 */
	private static ConnectionContext createConnectionContext(
		final Destination		destination,
		final BrokerService		brokerService)
		throws Exception
	{
		final ConnectionContext context =
			new ConnectionContext(
				new NonCachedMessageEvaluationContext());
		context.setBroker(brokerService.getBroker());
		context.getMessageEvaluationContext()
			.setDestination(convertDestination(destination));

		return context;
	}
	
	



	/**
	 * Anything that is not a Queue is cast to Topic, and the result is a new ActiveMQ destination
	 * with the same name.
	 */
	private static ActiveMQDestination convertDestination(
		final Destination		destination) 
		throws JMSException
	{
		return
			(destination instanceof Queue) ?
			new ActiveMQQueue(((Queue)destination).getQueueName()) :
			new ActiveMQTopic(((Topic)destination).getTopicName());
	}

	



	/**
	 * Opens a client connection over the broker's in-VM connector URI; the caller owns it and must
	 * close it.
	 */
	private static Connection createConnection(
		final BrokerService		brokerService)
		throws JMSException
	{
		return
			new ActiveMQConnectionFactory(
				brokerService.getVmConnectorURI())
			.createConnection();
	}
}
