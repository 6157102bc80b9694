package com.mitebex.apex.dao;

import com.mitebex.apex.component.node.manager.ActivityStatus;
import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.model.location.NodeType;

import java.util.List;
import java.util.Map;

/**
 * {@link Node Node}  data access object
 */
public interface NodeDAO {

    /**
     * Gets all of the nodes in the system
     * @return The list of all nodes
     */
    List<Node> getAllNodes();

    /**
     * Gets the node by id
     * @param id The id of the node
     * @return The node or null if not found
     */
    Node getNodeById(long id);

    /**
     * Remove the provided node
     * @param node The node to delete
     */
    void removeNode( Node node );

    /**
     * Save or update the provided node
     * @param node The node to save or update
     */
    void saveOrUpdate(Node node);

    /**
     * Updates the status to the new status.
     * @param node The node to status update
     * @param newStatus The new status to set it as
     */
    void updateStatus(Node node, ActivityStatus newStatus);

    /**
     * Gets all nodes in the provided organization that are in the failed 'down' status
     * @param organizationId The organization to find the failed nodes for
     * @return The list of failed nodes
     */
    List<Node> getFailedNodes( long organizationId );

    /**
     * Gets all nodes in the system that are in the failed 'down' status.
     * @return The list of failed nodes
     */
    List<Node> getFailedNodes();

    /**
     * Checks whether the name is already taken; the id lets a node being edited be told apart from
     * another node with the same name.
     */
    boolean checkIfNodeNameExists(String name, Long id);

    /**
     * Maps node id to URL for active nodes, leaving out the node whose id is passed in.
     */
    Map<Long, String> getAllOtherActiveNodeUrls(long currentNodeId);

    /**
     * Counts active nodes of the given type across the system.
     */
    int getSystemActiveNodeCount(NodeType type);

    /**
     * Counts running nodes of the given type; the timeout in seconds sets how recent a node's
     * activity must be for it to count as running.
     */
    int getSystemRunningNodeCount(NodeType type, long secondsTimeout);

    /**
     * Get the time difference on the current node vs the database server
     * @return The number of milliseconds the database time is behind the system time.
     */
    long getNodeToDatabaseClockDrift();

    /**
     * Get the node name from the node id.
     * @param nodeId The id of the node.
     * @return The name of the node.
     */
    String getNodeNameById(long nodeId);
}
