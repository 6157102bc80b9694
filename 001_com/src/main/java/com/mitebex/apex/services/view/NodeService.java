/*
 * Declares operations on nodes and their message buses. It covers node create, read, update and
 * delete, status and failover, loading and saving configuration parameters, and storing posted and
 * unposted messages. It also moves messages and events from one bus or node to another and checks
 * activity and clock drift.
 */
package com.mitebex.apex.services.view;

import com.mitebex.apex.component.node.manager.ActivityStatus;
import com.mitebex.apex.model.config.Configuration;
import com.mitebex.apex.model.config.QualifiedConfigurationParameter;
import com.mitebex.apex.model.config.QualifiedConfigurationParameterKey;
import com.mitebex.apex.model.config.QualifiedConfigurationParameterMap;
import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.model.location.NodeType;
import com.mitebex.foundation.component.communication.MessageBusMessage;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface NodeService {
	List<Node> getAllNodes();

	Node getNodeById(long selectedNodeId);

	Node createNode(String newNodeId);

	void removeNode(Node selectedNode);

	void saveOrUpdate(Node node);

	void updateStatus(Node nodeweb, ActivityStatus status);

	/**
	 * Takes a retry time with the node and returns a list of nodes.
	 */
	List<Node> failoverIfNecessary(Node node, long retryTime);

	Configuration loadBootstrapConfiguration(String bootstrapPrefix);

	QualifiedConfigurationParameterMap loadConfiguration(Long id);

	void saveOrUpdate(QualifiedConfigurationParameter parameter);

	void savePostedMessage(MessageBusMessage notifiedMsg);

	void saveUnpostedMessage(MessageBusMessage msg);

	/**
	 * delete is overloaded for a single node id, a set of bus ids and a configuration parameter.
	 */
	void delete(long outdatedNodeId);

    void delete(final Set<Long> relatedBusIds);

    /**
     * Arguments run from source to target: the bus to take messages from comes first.
     */
    void reposessMessages(long fromBusId, long toBusId);

	/**
	 * Same source-then-target order as reposessMessages, but takes Node objects rather than bus
	 * ids.
	 */
	void reposessEvents(Node fromNode, Node toNode);

	/**
	 * batchSize is passed with the bus id to size the list returned.
	 */
	List<MessageBusMessage> getUnpostedMessagesByBusId(long busId, int batchSize);

    void adoptOrphans(Node protectorNode, long foreverAloneBusId);

	void unpostMessages(long busId);

	boolean checkIfNodeNameExists(String name, Long orgId);

	int getSystemActiveNodeCount(NodeType type);

	int getSystemActiveASNodeCount();

	int getSystemActiveNSNodeCount();

	List<Node> getFailedNodes();

	ActivityStatus getRequestedActivityStatus(Node node);

	Collection<String> getRemoteBuses(long nodeId);

	Set<String> getDeployedNodeUrls();

	Set<String> getAllNodeUrls();

	/**
	 * Returns the drift as a long; the unit is not fixed by this signature.
	 */
	long getNodeToDatabaseClockDrift();

	boolean isNodeActive(String node);

	Date getLatestExpectActiveTime();

	/**
	* @return Mapping of parameter key to value for this node.
	*/
	QualifiedConfigurationParameterMap getAllConfiguration();

	void delete(QualifiedConfigurationParameter itemToDelete);

    Map<QualifiedConfigurationParameterKey, QualifiedConfigurationParameter> getAllNodeConfiguration(long nodeId);

	/**
	 * checkActivePending and tagActivePending both act on a node id.
	 */
	void checkActivePending(long nodeId);

	void tagActivePending(long nodeId);

	String getNodeNameById(long nodeId);
}
