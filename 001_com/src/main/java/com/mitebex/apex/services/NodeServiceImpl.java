package com.mitebex.apex.services;

import com.mitebex.apex.component.ComponentType;
import com.mitebex.apex.component.node.manager.ActivityStatus;
import com.mitebex.apex.dao.ConfigurationDAO;
import com.mitebex.apex.dao.EventDAO;
import com.mitebex.apex.dao.MessageDAO;
import com.mitebex.apex.dao.NodeDAO;
import com.mitebex.apex.model.config.Configuration;
import com.mitebex.apex.model.config.ConfigurationParameterKey;
import com.mitebex.apex.model.config.QualifiedConfigurationParameter;
import com.mitebex.apex.model.config.QualifiedConfigurationParameterKey;
import com.mitebex.apex.model.config.QualifiedConfigurationParameterMap;
import com.mitebex.apex.model.location.ApplicationServerNodeImpl;
import com.mitebex.apex.model.location.DeploymentStatus;
import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.model.location.NodeType;
import com.mitebex.apex.model.location.NotificationServerNodeImpl;
import com.mitebex.apex.services.view.NodeService;
import com.mitebex.foundation.component.communication.MessageBusMessage;
import com.mitebex.foundation.utility.StringUtility;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <strong>NodeServiceImpl.java</strong> is an implementation of the <code>NodeService</code> interface.
 *
 * @see NodeService
 */
public class NodeServiceImpl implements NodeService
{

	//----------------------------------------
	//-
	//-	Attribute Declarations
	//-
	//----------------------------------------

	/** Data Access Object for database persistence for the <code>Node</code> class. */
	private NodeDAO			nodeDAO;

	private ConfigurationDAO	configurationDAO;

	private MessageDAO			messageDAO;

	private EventDAO			eventDAO;


	//----------------------------------------
	//-
	//-	Method Definitions
	//-
	//----------------------------------------

	/*  (non-Javadoc)
	 *
	 * @see com.mitebex.apex.services.view.NodeService#getAllNodes()
	 */
	public List<Node> getAllNodes()
	{
		return getNodeDAO().getAllNodes();
	}



	/*  (non-Javadoc)
	 *
	 * @see com.mitebex.apex.services.view.NodeService#getNodeById(long)
	 */
	public Node getNodeById(long nodeId)
	{
		return getNodeDAO().getNodeById(nodeId);
	}



	/*  (non-Javadoc)
	 *
	 * @see com.mitebex.apex.services.view.NodeService#createNode(java.lang.String)
	 */
	public Node createNode(String type)
	{
		// valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
		// null; a known type with no case below yields a null node.
		NodeType nodeType = NodeType.valueOf(type);
		Node newNode;

		switch (nodeType)
		{
			case APPLICATION_SERVER:
				newNode = new ApplicationServerNodeImpl();
				break;

			case NOTIFICATION_SERVER:
				newNode = new NotificationServerNodeImpl();
				break;

			default:
				newNode = null;
		}

		return newNode;
	}



	/*  (non-Javadoc)
	 *
	 * @see com.mitebex.apex.services.view.NodeService#removeNode(com.mitebex.apex.model.location.Node)
	 */
	public void removeNode(Node node)
	{
		getNodeDAO().removeNode(node);
	}



	/*  (non-Javadoc)
	 *
	 * @see com.mitebex.apex.services.view.NodeService#saveOrUpdate(com.mitebex.apex.model.location.Node)
	 */
	public void saveOrUpdate(Node node)
	{
		getNodeDAO().saveOrUpdate(node);
	}



	/* (non-Javadoc)
	 * @see com.mitebex.apex.services.view.NodeService#updateStatus(com.mitebex.apex.model.location.Node, com.mitebex.apex.component.node.manager.ActivityStatus)
	 */
	@Override
	public void updateStatus(Node node, ActivityStatus status)
	{
		getNodeDAO().updateStatus(node, status);
	}



	/*  (non-Javadoc)
	 *
	 * @see com.mitebex.apex.services.view.NodeService#failoverIfNecessary(com.mitebex.apex.model.location.Node, long)
	 */
	public List<Node> failoverIfNecessary(Node thisNode, long keepAliveThreshold)
	{
		// See if we need to failover any missing nodes
		List<Node> failedNodes = getNodeDAO().getFailedNodes(keepAliveThreshold);

		// We aren't considered a failed node.
		failedNodes.remove(thisNode);

		// Each failed node is marked FAILED before its messages and events are taken over, so a
		// later call to getFailedNodes with the same threshold is not meant to return it again.
		// The remove above relies on Node equality; if thisNode does not match an entry, this node
		// would repossess its own work.
		for (Node failedNode : failedNodes)
		{
			// Update the failed node status so we don't bother going back over it.
			updateStatus(failedNode, ActivityStatus.FAILED);

			// Repossess Message Bus and Event Presentation messages from the failed node.
			getMessageDAO().reposessMessages(failedNode.getId(), thisNode.getId());

			// Repossess events in all states destined for the failed node
			getEventDAO().reposessEvents(failedNode, thisNode);
		}

		// The returned list holds only the nodes taken over by this call, with the calling node
		// excluded.
		return failedNodes;
	}



	/*  (non-Javadoc)
	 *
	 * @see com.mitebex.apex.services.view.NodeService#getFailedNodes()
	 */
	@Override
	public List<Node> getFailedNodes()
	{
		return getNodeDAO().getFailedNodes();
	}



	/*  (non-Javadoc)
	 *
	 * @see com.mitebex.apex.services.view.NodeService#getRemoteBuses(long)
	 */
	@Override
	public Collection<String> getRemoteBuses(long callerNodeId)
	{
		// The map is keyed by node id so that node manager entries whose requested status is
		// stopped can be dropped by id below. The caller's own node is excluded from the query.
		Map<Long, String> nodes = getNodeDAO().getAllOtherActiveNodeUrls(callerNodeId);
		QualifiedConfigurationParameterMap configuration = getConfigurationDAO()
				.loadAllNodManagerRequestedActivities();

		for (QualifiedConfigurationParameter parameter : configuration.values())
		{
			if (parameter.getKey().getParameterKey() == ConfigurationParameterKey.ACTIVITY_STATUS)
			{
				// valueOf throws IllegalArgumentException if a stored value does not name an
				// ActivityStatus, which aborts the whole lookup.
				ActivityStatus status = ActivityStatus.valueOf(parameter.getValue());

				if (status.isStopped())
				{
					// Removes by the parameter's node id; an id not present in the map leaves the
					// map unchanged.
					nodes.remove(parameter.getKey().getNodeId());
				}
			}
		}

		// Returns the map's live values view, so later changes to the map would show through it.
		return nodes.values();
	}



	/*  (non-Javadoc)
	 *
	 * @see com.mitebex.apex.services.view.NodeService#loadBootstrapConfiguration(java.lang.String)
	 */
	@Override
	public Configuration loadBootstrapConfiguration(String propertyFile)
	{
		return getConfigurationDAO().loadBootstrapConfiguration(propertyFile);
	}



	/*  (non-Javadoc)
	 *
	 * @see com.mitebex.apex.services.view.NodeService#loadConfiguration(java.lang.Long)
	 */
	@Override
	public QualifiedConfigurationParameterMap loadConfiguration(Long nodeId)
	{
		return getConfigurationDAO().loadConfiguration(nodeId);
	}



	/*  (non-Javadoc)
	 *
	 * @see com.mitebex.apex.services.view.NodeService#saveOrUpdate(com.mitebex.apex.model.config.QualifiedConfigurationParameter)
	 */
	@Override
	public void saveOrUpdate(QualifiedConfigurationParameter parameter)
	{
		getConfigurationDAO().saveOrUpdate(parameter);
	}



	/*  (non-Javadoc)
	 *
	 * @see com.mitebex.apex.services.view.NodeService#savePostedMessage(com.mitebex.foundation.component.communication.MessageBusMessage)
	 */
	@Override
	public void savePostedMessage(MessageBusMessage message)
	{
		getMessageDAO().savePostedMessage(message);
	}



	/*  (non-Javadoc)
	 *
	 * @see com.mitebex.apex.services.view.NodeService#saveUnpostedMessage(com.mitebex.foundation.component.communication.MessageBusMessage)
	 */
	@Override
	public void saveUnpostedMessage(MessageBusMessage message)
	{
		getMessageDAO().saveUnpostedMessage(message);
	}



	/*  (non-Javadoc)
	 *
	 * @see com.mitebex.apex.services.view.NodeService#delete(long)
	 */
	@Override
	public void delete(long messageId)
	{
		getMessageDAO().delete(messageId);
	}



	/*  (non-Javadoc)
	 *
	 * @see com.mitebex.apex.services.view.NodeService#delete(java.util.Set)
	 */
	@Override
	public void delete(Set<Long> messageIds)
	{
		getMessageDAO().delete(messageIds);
	}



	/*  (non-Javadoc)
	 *
	 * @see com.mitebex.apex.services.view.NodeService#reposessMessages(long, long)
	 */
	public void reposessMessages(long failedMessageBusId, long promotedMessageBusId)
	{
		getMessageDAO().reposessMessages(failedMessageBusId, promotedMessageBusId);
	}



	/*  (non-Javadoc)
	 *
	 * @see com.mitebex.apex.services.view.NodeService#reposessEvents(com.mitebex.apex.model.location.Node, com.mitebex.apex.model.location.Node)
	 */
	@Override
	public void reposessEvents(Node failedNode, Node adopterNode)
	{
		getEventDAO().reposessEvents(failedNode, adopterNode);
	}



	/*  (non-Javadoc)
	 *
	 * @see com.mitebex.apex.services.view.NodeService#adoptOrphans(com.mitebex.apex.model.location.Node, long)
	 */
	@Override
	public void adoptOrphans(Node node, long timeout)
	{
		// Look for and adopt orphaned events and messages
		getEventDAO().adoptOrphanedEvents(node.getId(), timeout);
		// Events are adopted before messages. Only event adoption is bounded by timeout; message
		// adoption takes just the node id.
		getMessageDAO().adoptOrphanedMessages(node.getId());
	}



	/*  (non-Javadoc)
	 *
	 * @see com.mitebex.apex.services.view.NodeService#getUnpostedMessagesByBusId(long, int)
	 */
	@Override
	public List<MessageBusMessage> getUnpostedMessagesByBusId(long messageBusId,
																																int batchSize)
	{
		return getMessageDAO().getUnpostedMessagesByBusId(messageBusId, batchSize);
	}



	/*  (non-Javadoc)
	 *
	 * @see com.mitebex.apex.services.view.NodeService#unpostMessages(long)
	 */
	@Override
	public void unpostMessages(long restartedMessageBusId)
	{
		getMessageDAO().unpostMessages(restartedMessageBusId);
	}



	/*  (non-Javadoc)
	 *
	 * @see com.mitebex.apex.services.view.NodeService#getSystemActiveNodeCount(com.mitebex.apex.model.location.NodeType)
	 */
	@Override
	public int getSystemActiveNodeCount(NodeType nodeType)
	{
		return getNodeDAO().getSystemActiveNodeCount(nodeType);
	}



	/*  (non-Javadoc)
	 *
	 * @see com.mitebex.apex.services.view.NodeService#getSystemActiveASNodeCount()
	 */
	@Override
	public int getSystemActiveASNodeCount()
	{
		return getSystemActiveNodeCount(NodeType.APPLICATION_SERVER);
	}



	@Override
	public int getSystemActiveNSNodeCount()
	{
		return getSystemActiveNodeCount(NodeType.NOTIFICATION_SERVER);
	}



	/**
	 * @see com.mitebex.apex.services.view.NodeService#checkIfNodeNameExists(java.lang.String,
	 *      java.lang.Long)
	 */
	@Override
	public boolean checkIfNodeNameExists(String name, Long nodeId)
	{
		return getNodeDAO().checkIfNodeNameExists(name, nodeId);
	}

	//--------------------------------------------------
	//- ACCESSORS
	//--------------------------------------------------

	/**
	 * @return the data access implementation for <code>Node</code>.
	 */
	public NodeDAO getNodeDAO()
	{
		return nodeDAO;
	}



	/**
	 * @param nodeDAO - the data access implementation for <code>Node</code>.
	 */
	public void setNodeDAO(NodeDAO nodeDAO)
	{
		this.nodeDAO = nodeDAO;
	}



	/**
	 * @return the data access implementation for <code>Configuration</code>.
	 */
	public ConfigurationDAO getConfigurationDAO()
	{
		return configurationDAO;
	}



	/**
	 * @param configurationDAO - the data access implementation for <code>Configuration</code>.
	 */
	public void setConfigurationDAO(ConfigurationDAO configurationDAO)
	{
		this.configurationDAO = configurationDAO;
	}



	/**
	 * @return the data access implementation for <code>Message</code>.
	 */
	public MessageDAO getMessageDAO()
	{
		return messageDAO;
	}



	/**
	 * @param messageDAO - the data access implementation for <code>Message</code>.
	 */
	public void setMessageDAO(MessageDAO messageDAO)
	{
		this.messageDAO = messageDAO;
	}



	/**
	 * @return the data access implementation for <code>Event</code>.
	 */
	public EventDAO getEventDAO()
	{
		return eventDAO;
	}



	/**
	 * @param eventDAO - the data access implementation for <code>Event</code>.
	 */
	public void setEventDAO(EventDAO eventDAO)
	{
		this.eventDAO = eventDAO;
	}



	/**
	 * @see com.mitebex.apex.services.view.NodeService#getRequestedActivityStatus(com.mitebex.apex.model.location.Node)
	 */
	@Override
	public ActivityStatus getRequestedActivityStatus(Node node)
	{
		return getRequestedActivityStatus(node.getId());
	}



	/**
	 * Reads the requested activity status from the node manager configuration
	 * of the given node, or null if none is set.
	 */
	private ActivityStatus getRequestedActivityStatus(long nodeId)
	{
		// Only the NODE_MANAGER component's configuration is read; the first ACTIVITY_STATUS entry
		// found wins, and a stored value that is not an ActivityStatus name throws
		// IllegalArgumentException.
		QualifiedConfigurationParameterMap configuration =
				getConfigurationDAO().loadConfiguration(nodeId, ComponentType.NODE_MANAGER);

		// No configuration for the node manager
		if (configuration == null)
		{
			return null;
		}

		for (QualifiedConfigurationParameter parameter : configuration.values())
		{
			if (parameter.getKey().getParameterKey() == ConfigurationParameterKey.ACTIVITY_STATUS)
			{
				return ActivityStatus.valueOf(parameter.getValue());
			}
		}

		return null;
	}



	/*  (non-Javadoc)
	 *
	 * @see com.mitebex.apex.services.view.NodeService#getDeployedNodeUrls()
	 */
	@Override
	public Set<String> getDeployedNodeUrls()
	{
		Set<String> urls = new HashSet<String>();

		for (Node node : getNodeDAO().getAllNodes())
		{
			// Nodes in any deployment state other than DEPLOYED are left out. Nodes that share a
			// URL collapse into one set entry.
			if (node.getDeploymentStatus() == DeploymentStatus.DEPLOYED)
			{
				urls.add(node.getURL());
			}
		}

		return urls;
	}



	/*  (non-Javadoc)
	 *
	 * @see com.mitebex.apex.services.view.NodeService#getAllNodeUrls()
	 */
	@Override
	public Set<String> getAllNodeUrls()
	{
		Set<String> urls = new HashSet<String>();

		for (Node node : getNodeDAO().getAllNodes())
		{
			// Includes every node whatever its deployment state; duplicate URLs appear once.
			urls.add(node.getURL());
		}

		return urls;
	}



	/*  (non-Javadoc)
	 *
	 * @see com.mitebex.apex.services.view.NodeService#getNodeToDatabaseClockDrift()
	 */
	@Override
	public long getNodeToDatabaseClockDrift()
	{
		// Reads the nodeDAO field directly rather than through the getter, unlike most methods
		// here.
		return nodeDAO.getNodeToDatabaseClockDrift();
	}



	/*  (non-Javadoc)
	 *
	 * @see com.mitebex.apex.services.view.NodeService#isNodeActive(java.lang.String)
	 */
	@Override
	public boolean isNodeActive(String url)
	{
		// make sure we have a sanitized URL
		url = StringUtility.normalize(url);

		// A URL that normalizes to null cannot match any node, so it is reported as inactive
		// without a query.
		if (url == null)
		{
			return false;
		}

		// -1L is passed as the caller id so that no node is excluded from the active list.
		Map<Long, String> activeNodeUrls = getNodeDAO().getAllOtherActiveNodeUrls(-1L);

		for (String activeNodeUrl : activeNodeUrls.values())

		{
			// Matching ignores case, so differences in letter case alone do not hide an active
			// node.
			if (activeNodeUrl.equalsIgnoreCase(url))
			{
				return true;
			}
		}

		return false;
	}



	/*  (non-Javadoc)
	 *
	 * @see com.mitebex.apex.services.view.NodeService#getLatestExpectActiveTime()
	 */
	@Override
	public Date getLatestExpectActiveTime()
	{
		return getMessageDAO().getLatestExpectActiveTime();
	}



	@Override
	public QualifiedConfigurationParameterMap getAllConfiguration()
	{
		return configurationDAO.getAllConfiguration();
	}



	@Override
	public void delete(QualifiedConfigurationParameter value)
	{
		configurationDAO.delete(value);
	}



	/*  (non-Javadoc)
	 *
	 * @see com.mitebex.apex.services.view.NodeService#getAllNodeConfiguration(long)
	 */
	@Override
	public Map<QualifiedConfigurationParameterKey, QualifiedConfigurationParameter> getAllNodeConfiguration(
																																																	long nodeId)
	{
		return configurationDAO.getAllNodeConfiguration(nodeId);
	}



	/*  (non-Javadoc)
	 *
	 * @see com.mitebex.apex.services.view.NodeService#checkActivePending(long)
	 */
	@Override
	public void checkActivePending(long checkActivePendingTimeout)
	{
		// Retries messages tagged active-pending; the timeout is passed unchanged to the DAO.
		getMessageDAO().retryTagged(checkActivePendingTimeout);
	}



	/*  (non-Javadoc)
	 *
	 * @see com.mitebex.apex.services.view.NodeService#tagActivePending(long)
	 */
	@Override
	public void tagActivePending(long messageId)
	{
		getMessageDAO().tagActivePending(messageId);
	}



	/* (non-Javadoc)
	 * @see com.mitebex.apex.services.view.NodeService#getNodeNameById(long)
	 */
	@Override
	public String getNodeNameById(long nodeId)
	{
		return getNodeDAO().getNodeNameById(nodeId);

	}
}
