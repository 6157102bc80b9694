/*
 * Binds one component to the node's message bus and to its stored status. Subscription calls and
 * posts are forwarded to the bus with messageBusComponent as the acting component, so the bus and
 * component setters must run before any of them. Status updates write parameters of the
 * component's node and type through the configuration DAO, using the node component model last
 * set, so setNodeComponentModel or activityStatusChanged must come first. External service request
 * contexts are kept by request id until their response is claimed.
 */
package com.mitebex.apex.component.node;

import com.mitebex.apex.component.broker.process.ExternalServiceRequestContext;
import com.mitebex.apex.component.node.manager.ActivityStatus;
import com.mitebex.apex.dao.ConfigurationDAO;
import com.mitebex.apex.model.NodeComponentModel;
import com.mitebex.apex.model.config.Configuration;
import com.mitebex.apex.model.config.ConfigurationParameterKey;
import com.mitebex.apex.model.config.QualifiedConfigurationParameter;
import com.mitebex.apex.services.view.NodeComponentService;
import com.mitebex.foundation.component.communication.MessageBus;
import com.mitebex.foundation.component.communication.MessageBusComponent;
import com.mitebex.foundation.component.communication.MessageBusComponentDescriptor;
import com.mitebex.foundation.component.communication.MessageBusMessage;
import com.mitebex.foundation.component.communication.RoutingCriteria;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The context of one message bus component on its node: its subscriptions and posts go to the node's message bus
 * under that component, its status is kept on its node component record and in the node's configuration
 * (ACTIVITY_STATUS, HEALTH_CHECK, HM_ERR_MESSAGE of its node and type, where the node manager and the health
 * monitor read them), and the callbacks of its external service requests wait here for their responses.
 */
public class NodeComponentContextImpl implements NodeComponentContext {

	private MessageBus messageBus;
	private MessageBusComponent messageBusComponent;
	private NodeComponentService nodeComponentService;
	private ConfigurationDAO configurationDAO;
	/**
	 * Only stored here: it is set from outside and handed back by getConfiguration, and the status
	 * saves below do not read it.
	 */
	private Configuration configuration;
	private NodeComponentModel nodeComponentModel;
	/**
	 * Keyed by request id; a second registration under the same id replaces the first, and an
	 * unknown id gives null.
	 */
	private final Map<String, ExternalServiceRequestContext> externalServiceRequests = new ConcurrentHashMap<String, ExternalServiceRequestContext>();

	@Override
	public void publish(Class<? extends MessageBusMessage> messageClass) {
		messageBus.publish(messageBusComponent, messageClass);
	}

	@Override
	public void unpublish(Class<? extends MessageBusMessage> messageClass) {
		messageBus.unpublish(messageBusComponent, messageClass);
	}

	@Override
	public void listen(Class<? extends MessageBusMessage> messageClass) {
		messageBus.listen(messageBusComponent, messageClass);
	}

	@Override
	public void consume(Class<? extends MessageBusMessage> messageClass) {
		messageBus.consume(messageBusComponent, messageClass);
	}

	@Override
	public void consume(Class<? extends MessageBusMessage> messageClass, @SuppressWarnings("rawtypes") RoutingCriteria criteria) {
		messageBus.consume(messageBusComponent, messageClass, criteria);
	}

	/**
	 * The messages still waiting for this component are handed to the type's other consumers.
	 */
	@Override
	public void unsubscribe(Class<? extends MessageBusMessage> messageClass) {
		messageBus.unsubscribe(messageBusComponent, messageClass, true);
	}

	@Override
	public void unsubscribeWithoutRecovery(Class<? extends MessageBusMessage> messageClass) {
		// Same as unsubscribe but with the recovery flag off, so messages still waiting for this
		// component are not handed on.
		messageBus.unsubscribe(messageBusComponent, messageClass, false);
	}

	/**
	 * Posts the message as this component's.
	 */
	@Override
	public void post(MessageBusMessage message) {
		// Only the component id is copied into a new descriptor, so the message names this
		// component as poster without holding the component object.
		MessageBusComponentDescriptor poster = new MessageBusComponentDescriptor();
		poster.setComponentId(messageBusComponent.getComponentId());
		message.setPoster(poster);
		messageBus.post(message);
	}

	@Override
	public Configuration getConfiguration() {
		return configuration;
	}

	@Override
	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	@Override
	public MessageBus getMessageBus() {
		return messageBus;
	}

	@Override
	public void activityStatusChanged(NodeComponentModel model) {
		// Stores the model first so later parameter saves use its node and type, then records its
		// activity status through the node component service.
		setNodeComponentModel(model);
		nodeComponentService.updateStatus(model, model.getActivityStatus());
	}

	@Override
	public void updateRequestedStatus(ActivityStatus requestedStatus) {
		// The requested status is stored as its toString text under ACTIVITY_STATUS.
		saveComponentParameter(ConfigurationParameterKey.ACTIVITY_STATUS, requestedStatus.toString());
	}

	@Override
	public void updateHealthMonitorStatus(String message) {
		saveComponentParameter(ConfigurationParameterKey.HEALTH_CHECK, message);
	}

	@Override
	public void updateHealthMonitorFailureMessage(String errorMessage) {
		saveComponentParameter(ConfigurationParameterKey.HM_ERR_MESSAGE, errorMessage);
	}

	private void saveComponentParameter(ConfigurationParameterKey key, String value) {
		// Builds a new parameter for the key, node and type, but when one is already stored for
		// that key it updates that one instead, so a repeated save changes the existing record
		// rather than adding another. Needs nodeComponentModel to be set, else this throws
		// NullPointerException.
		QualifiedConfigurationParameter parameter = new QualifiedConfigurationParameter(key, nodeComponentModel.getNodeId(),
				nodeComponentModel.getType(), value);
		QualifiedConfigurationParameter stored = configurationDAO
				.getNodeComponentConfiguration(nodeComponentModel.getNodeId(), nodeComponentModel.getType()).get(parameter.getKey());
		if (stored != null) {
			stored.setValue(value);
			parameter = stored;
		}
		configurationDAO.saveOrUpdate(parameter);
	}

	@Override
	public NodeComponentModel getNodeComponentModel() {
		return nodeComponentModel;
	}

	@Override
	public void setNodeComponentModel(NodeComponentModel nodeComponentModel) {
		this.nodeComponentModel = nodeComponentModel;
	}

	@Override
	public void addExternalServiceRequestor(String requestor, String requestId, ScriptObject responseCallback) {
		// Registers the requestor and its callback under the request id until requestReturned
		// claims it.
		externalServiceRequests.put(requestId, new ExternalServiceRequestContext(requestor, responseCallback));
	}

	/**
	 * A request returns once: its context is handed out and forgotten.
	 */
	@Override
	public ExternalServiceRequestContext requestReturned(String requestId) {
		// Because the entry is removed, a second return for the same id, or an unknown id, gives
		// null.
		return externalServiceRequests.remove(requestId);
	}

	public void setMessageBus(MessageBus messageBus) {
		this.messageBus = messageBus;
	}

	public void setMessageBusComponent(MessageBusComponent messageBusComponent) {
		this.messageBusComponent = messageBusComponent;
	}

	public void setNodeComponentService(NodeComponentService nodeComponentService) {
		this.nodeComponentService = nodeComponentService;
	}

	public void setConfigurationDAO(ConfigurationDAO configurationDAO) {
		this.configurationDAO = configurationDAO;
	}
}
