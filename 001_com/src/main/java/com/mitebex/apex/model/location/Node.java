package com.mitebex.apex.model.location;

import com.mitebex.apex.component.ComponentType;
import com.mitebex.apex.component.node.manager.ActivityStatus;
import com.mitebex.apex.component.node.manager.HeartbeatStatus;
import com.mitebex.apex.model.DurableModelObject;
import com.mitebex.apex.model.NodeComponentModel;
import com.mitebex.apex.model.Status;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Set;

/**
 * Defines the interface for the Node
 */
public interface Node extends DurableModelObject {
    /**
     * Returns the database Id of the node
     */
    long getId();

    /**
     * Sets the node database row id.
     */
    void setId(long id);

    /**
     * gets the type of node (eg application server, notification server, etc)
     *
     * @return the node type
     */
    NodeType getType();

    /**
     * Tests to see if this node is an Application Server.
     */
    boolean isApplicationServer();

    /**
     * Tests to see if this node is a Notification Server.
     */
    boolean isNotificationServer();

    /**
     * Is the node currently in a 'stopped' state?
     */
    boolean isStopped();

    /**
     * sets the type of node (eg application server, notification server, etc)
     *
     * @param type the node type
     */
    void setType(NodeType type);

    /**
     * Is there a Component of this type running on the node?
     */
    boolean hasComponentOfType(ComponentType type);

    /**
     * Does the node have any running deviceEngines?
     *
     * @return true if the node has running device engines, otherwise false
     */
    boolean hasRunningDeviceEngines();

    /**
     * the node identifying URL (ie, tcp://127.0.0.1:<port>)
     *
     * @return the URL
     */
    String getURL();

    /**
     * the node identifying URL (ie, tcp://127.0.0.1:<port>)
     *
     * @param URL the URL
     */
    void setURL(final String URL);

    /**
     * the current node Status
     */
    Status getStatus();

    /**
     * Sets the node status
     */
    void setStatus(final Status status);

    /**
     * Gets the current Node deployment status
     */
    DeploymentStatus getDeploymentStatus();

    /**
     * Sets the current Node deployment status
     */
    void setDeploymentStatus(DeploymentStatus status);

    /**
     * Gets the current Node activity status (ie. started or stopped)
     */
    ActivityStatus getActivityStatus();

    /**
     * Sets the current Node activity status (ie. started or stopped)
     */
    void setActivityStatus(ActivityStatus status);

    /**
     * Getter for the Components Collection in the Node Role
     *
     * @return the Components
     */
    Set<NodeComponentModel> getComponents();

    /**
     * Returns the collection of node component types.
     */
    Collection<ComponentType> getComponentTypes();

    /**
     * Setter for the 'components' property of the model class
     *
     * @param components the components
     */
    void setComponents(final Set<NodeComponentModel> components);

    /**
     * Adds a node component to the set
     *
     * @param role the component to add to the set
     */
    void addComponent(final NodeComponentModel role);

    /**
     * Adds all node components to the set
     */
    void addAllComponents(final Collection<NodeComponentModel> components);

    /**
     * Removes a node component from the set
     *
     * @param role the component to remove from the set
     */
    void removeComponent(final NodeComponentModel role);

    /**
     * Sets the status for the node to active
     */
    void activate();

    /**
     * Sets the status for the node to inactive
     */
    void deactivate();

    /**
     * tests to see if the node is active or not
     */
    boolean isActive();

    /**
     * Takes the node out of its cluster. A node keeps no link to its cluster (the cluster's node set is the
     * only one), so there is nothing to clear on the node.
     */
    default void orphanFromCluster() {
    }

    /**
     * tests to see if the node has been persisted as a brand new node
     */
    boolean isNew();

    /**
     * Returns the node last alive heart beat timestamp
     */
    Timestamp getLastAlive();

    /**
     * Sets the node last alive heart beat timestamp
     */
    void setLastAlive(final Timestamp lastAlive);

    /**
     * Returns the name of the node
     */
    String getName();

    /**
     * Sets the name of the node
     */
    void setName(final String name);

    /**
     * Returns the host name for the node
     */
    String getHostName();

    /**
     * Sets the host name for the node
     */
    void setHostName(final String hostName);

    /**
     * Returns the host IP address for the node
     */
    String getHostIP();

    /**
     * Sets the host IP address for the node
     */
    void setHostIP(final String hostIP);

    /**
     * Returns the current version of the application running on the node
     */
    String getVersion();

    /**
     * Sets the version of the application running on the node
     */
    void setVersion(final String version);

    /**
     * Returns the heartbeat status based on current vs last heartbeat delay.
     *
     * @return the heartbeat status
     */
    HeartbeatStatus getHeartbeatStatus();

    /**
     * Returns the heartbeat delay (defined as the difference between current time and last heartbeat)
     *
     * @return the heartbeat delay in milliseconds
     */
    long getHeartbeatDelay();

    /**
     * Description of the node (Ex. JSD01-ApplicationServer (192.168.1.110))
     */
    String getDescription();

    /**
     * Notification Server's current timestamp (used as reference for other operations).
     */
    void setCurrentTimestamp(final Timestamp currentTime);
}
