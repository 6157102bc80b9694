/*
 * Declares what a node component can do with its surroundings. It can register the message classes
 * it publishes, listens to or consumes on the message bus, and post messages. It holds its
 * Configuration and NodeComponentModel, reports activity and health-monitor status, and tracks
 * external service requests that await a reply.
 */
package com.mitebex.apex.component.node;

import com.mitebex.apex.component.broker.process.ExternalServiceRequestContext;
import com.mitebex.apex.component.node.manager.ActivityStatus;
import com.mitebex.apex.model.NodeComponentModel;
import com.mitebex.apex.model.config.Configuration;
import com.mitebex.foundation.component.communication.MessageBus;
import com.mitebex.foundation.component.communication.MessageBusMessage;
import com.mitebex.foundation.component.communication.RoutingCriteria;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;

public interface NodeComponentContext {

	public void publish(Class<? extends MessageBusMessage> messageClass);
	public void unpublish(Class<? extends MessageBusMessage> messageClass);
	public void listen(Class<? extends MessageBusMessage> messageClass);
	public void consume(Class<? extends MessageBusMessage> messageClass);
	/**
	 * Like the one-argument consume, but narrows delivery with a RoutingCriteria; the criteria is
	 * accepted as a raw type, hence the suppressed warning.
	 */
	public void consume(Class<? extends MessageBusMessage> messageClass, @SuppressWarnings("rawtypes") RoutingCriteria criteria);
	public void unsubscribe(Class<? extends MessageBusMessage> messageClass);	
	public void unsubscribeWithoutRecovery(Class<? extends MessageBusMessage> messageClass);
	
	public void post(MessageBusMessage message);
	
	public Configuration getConfiguration();
	public void setConfiguration(Configuration configuration);
	
	public MessageBus getMessageBus();

	public void activityStatusChanged(NodeComponentModel model);

	public void updateRequestedStatus(ActivityStatus requestedStatus);
	public void updateHealthMonitorStatus(String message);
	/**
	 * Register an error message that is not fatal.
	 * 
	 * @param errorMessage  Message describing this error.
	 */
	public void updateHealthMonitorFailureMessage(String errorMessage);

	public NodeComponentModel getNodeComponentModel();
	public void setNodeComponentModel(NodeComponentModel nodeComponentModel);

	/**
	 * requestReturned takes only a request id, so the requestId given here is what pairs a
	 * returned request with its requestor and response callback.
	 */
	public void addExternalServiceRequestor(String requestor, String requestId, ScriptObject responseCallback);
	public ExternalServiceRequestContext requestReturned(String requestId);

}
