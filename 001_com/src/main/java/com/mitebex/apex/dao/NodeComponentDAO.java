package com.mitebex.apex.dao;

import com.mitebex.apex.component.ComponentType;
import com.mitebex.apex.component.node.manager.ActivityStatus;
import com.mitebex.apex.model.NodeComponentModel;
import com.mitebex.apex.model.location.Node;

import java.util.List;

/**
 * {@link NodeComponentModel} data access object
 */
public interface NodeComponentDAO {

    /**
     * Get all of the components associated with the provided node
     * @param node The node to get components for
     * @return The list of components
     */
    List<NodeComponentModel> getAllComponentsForNode( Node node );

    /**
     * Get the node component by id
     * @param id The id to get the component for
     * @return The node component or null if not found
     */
    NodeComponentModel getNodeComponentById(Long id);

    /**
     * Save or update the provided node component
     * @param component The node component to save or update
     */
    void saveOrUpdate( NodeComponentModel component );

    /**
     * Delete the provided node component
     * @param component The component to delete
     */
    void remove( NodeComponentModel component );

    /**
     * Gets a count of all the configured device engines in the system
     * @return The total number of configured device engines for the system
     */
    int getSystemDeviceEngineCount();

    /**
     * Gets a count of all active components of the provided types.
     * Only components belonging to an active node will be counted here.
     * @param componentTypes The types of the components to count
     * @return A count of all active components of the provided type
     */
    int getSystemActiveComponentCount(ComponentType[] componentTypes);

    /**
     * Gets a count of all running (status of running) components of the provided type
     * @param componentTypes  The types of the components to count
     * @return A count of all running components of the provided type
     */
    int getSystemRunningComponentCount(ComponentType[] componentTypes);

    /**
     * Updates the status for the provided component
     * @param component The component to update the status for
     * @param status The status to update it to
     */
    void updateStatus(NodeComponentModel component, ActivityStatus status);

    /**
     * Deletes all components for the provided node
     * @param node The node to delete all components for
     */
    void removeAllComponentsForNode(Node node);

    /**
     * Returns the health monitor status text for the given component type; the second argument is
     * a leader key rather than a node or engine id.
     */
    String getDeviceEngineHealthMonitorStatus(ComponentType componentType, long leaderKey);

    /**
     * Returns the monitor threshold for the component type, keyed by either a node id or an engine
     * id as the parameter name allows.
     */
    int getDeviceEngineMonitorThreshold(ComponentType componentType, long nodeOrEngineId);

    /**
     * Returns the failure message recorded for the component type, keyed the same way as the
     * monitor threshold.
     */
    String getDeviceEngineFailureMessage(ComponentType componentType, long nodeOrEngineId);

    /**
     * Lists the component types that currently have running components across the whole system.
     */
    List<ComponentType> getSystemRunningComponentTypes();
}
