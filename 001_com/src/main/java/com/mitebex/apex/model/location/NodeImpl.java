package com.mitebex.apex.model.location;

import com.mitebex.apex.component.ComponentType;
import com.mitebex.apex.component.node.manager.ActivityStatus;
import com.mitebex.apex.component.node.manager.HeartbeatStatus;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.AuditableModelObject;
import com.mitebex.apex.model.NodeComponentModel;
import com.mitebex.apex.model.Status;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Abstract implementation of the Node interface for the Application Server and Notification Server sub classes
 */
public abstract class NodeImpl extends AlarmPointModelObject implements Node, AuditableModelObject {
    /**
     * The unique Serial Version UID
     */
    private static final long serialVersionUID = -5564263520322435545L;

    /**
     * an identifying URL for the node
     */
    private String URL;

    /**
     * the name of the node
     */
    private String name;

    /**
     * the host name of the node
     */
    private String hostName;

    /**
     * the IP Address of the node
     */
    private String hostIP;

    /**
     * the application version number
     */
    private String version;

    /**
     * the status of the node
     */
    private Status status;

    /**
     * the activity (i.e. started or stopped) status for the entire node
     */
    private ActivityStatus activityStatus;

    /**
     * Holds the last alive time stamp of the node
     */
    private Timestamp lastAlive;

    /**
     * Holds the notification server's current time stamp
     */
    private Timestamp currentTimestamp;

    /**
     * The node type
     */
    private NodeType type;

    /**
     * The components for this node
     */
    private Set<NodeComponentModel> components;

    /**
     * The nodes deployment status
     */
    private DeploymentStatus deploymentStatus;

    // keep track of when changes were made to this node (at the web tier)
    private Long webUpdated;

    /**
     * Indicates the node has been removed (deleted) Valid values: '-1' means non-deleted, or `the node Id` for a
     * removed node
     */
    private Long deletedId = -1L;

    /**
     * Default Constructor for the node object
     */
    public NodeImpl() {
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mitebex.apex.model.location.Node#getType()
     */
    public NodeType getType() {
        return this.type;
    }

    /**
     * Tests to see if this node is an Application Server.
     */
    public boolean isApplicationServer() {
        // Throws if the type was never set; the two concrete subclasses set it in their
        // constructors.
        return getType().equals(NodeType.APPLICATION_SERVER);
    }

    /**
     * Tests to see if this node is a Notification Server.
     */
    public boolean isNotificationServer() {
        return getType().equals(NodeType.NOTIFICATION_SERVER);
    }

    /**
     * Is the node currently in a 'stopped' state?
     */
    public boolean isStopped() {
        // Throws if the activity status has not been set.
        return getActivityStatus().isStopped();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mitebex.apex.model.location.Node#getHeartbeatStatus()
     */
    public HeartbeatStatus getHeartbeatStatus() {
        // Thresholds in milliseconds: under 30000 is ALIVE, 30000 to 59999 is WARNING, 60000 and
        // above is UNREACHABLE, and -1 (no timestamps) is UNKNOWN.
        long elapsedTime = getHeartbeatDelay();
        if (elapsedTime == -1) {
            return HeartbeatStatus.UNKNOWN;
        }
        if (elapsedTime >= 60000L) {
            return HeartbeatStatus.UNREACHABLE;
        }
        if (elapsedTime >= 30000L) {
            return HeartbeatStatus.WARNING;
        }
        // A negative delay other than -1, from a last-alive time later than the reference time,
        // also counts as ALIVE.
        return HeartbeatStatus.ALIVE;
    }

    /**
     * Returns the heartbeat delay (defined as the difference between current time and last heartbeat)
     *
     * @return the heartbeat delay in milliseconds
     */
    public long getHeartbeatDelay() {
        // Returns -1 when either timestamp is missing; getHeartbeatStatus treats -1 as UNKNOWN.
        if (getLastAlive() == null) {
            return -1;
        }
        if (getCurrentTimestamp() == null) {
            return -1;
        }
        // The reference time is the stored notification server timestamp, not the local clock,
        // e.g. 100000 - 55000 gives a delay of 45000 ms, a WARNING.
        return getCurrentTimestamp().getTime() - getLastAlive().getTime();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mitebex.apex.model.location.Node#setType(com.mitebex.apex.model.location.NodeType)
     */
    public void setType(final NodeType type) {
        this.type = type;
    }

    /**
     * Is there a Component of this type running on the node?
     */
    public boolean hasComponentOfType(final ComponentType type) {
        // A null component set is treated like an empty one.
        if (getComponents() == null) {
            return false;
        }

        for (NodeComponentModel nodeComponent : getComponents()) {
            if (nodeComponent.getType().equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does the node have any running deviceEngines?
     *
     * @return true if the node has running device engines, otherwise false
     */
    public boolean hasRunningDeviceEngines() {
        if (getComponents() == null) {
            return false;
        }

        for (NodeComponentModel nodeComponent : getComponents()) {
            // A node counts only if some component is both a device engine and started; a stopped
            // engine does not count.
            if (nodeComponent.isDeviceEngine() && nodeComponent.isStarted()) {
                return true;
            }
        }
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mitebex.apex.model.location.Node#getURL()
     */
    public String getURL() {
        return this.URL;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mitebex.apex.model.location.Node#setURL(java.lang .String)
     */
    public void setURL(final String URL) {
        checkRegex("URL", URL, "tcp://(([-\\w\\.]+)+):([0-9]+)");
        this.URL = URL;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mitebex.apex.model.location.Node#getName()
     */
    public String getName() {
        return this.name;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mitebex.apex.model.location.Node#setName(java.lang .String)
     */
    public void setName(final String name) {
        checkLength("Name", name, null, 100);
        this.name = name;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mitebex.apex.model.location.Node#getHostName()
     */
    public String getHostName() {
        return this.hostName;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mitebex.apex.model.location.Node#setHostName(java .lang.String)
     */
    public void setHostName(final String hostName) {
        // Host names may contain only word characters, hyphens and dots.
        checkRegex("Host Name", hostName, "(([-\\w\\.]+)+)");
        this.hostName = hostName;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mitebex.apex.model.location.Node#getHostIP()
     */
    public String getHostIP() {
        return this.hostIP;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mitebex.apex.model.location.Node#setHostIP(java.lang .String)
     */
    public void setHostIP(final String hostIP) {
        this.hostIP = hostIP;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mitebex.apex.model.location.Node#getStatus()
     */
    public Status getStatus() {
        return this.status;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mitebex.apex.model.location.Node#setStatus(com.mitebex.apex.model.Status)
     */
    public void setStatus(final Status status) {
        this.status = status;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mitebex.apex.model.location.Node#getComponents()
     */
    public Set<NodeComponentModel> getComponents() {
        return this.components;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mitebex.apex.model.location.Node#getComponentTypes()
     */
    public Collection<ComponentType> getComponentTypes() {
        if (getComponents() == null) {
            // Returns null, not an empty collection, when no component set exists; callers must
            // check for it.
            return null;
        }

        // Duplicate types across components are collapsed, since the result is a set.
        Collection<ComponentType> componentTypes = new HashSet<ComponentType>();
        for (NodeComponentModel component : getComponents()) {
            componentTypes.add(component.getType());
        }

        return componentTypes;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mitebex.apex.model.location.Node#setComponents(java .util.Set)
     */
    public void setComponents(final Set<NodeComponentModel> components) {
        this.components = components;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mitebex.apex.model.location.Node#addComponent(com.mitebex.apex.model.NodeComponentModel)
     */
    public void addComponent(final NodeComponentModel component) {
        // The set is created lazily so that adding works on a node built without components.
        if (getComponents() == null) {
            setComponents(new HashSet<NodeComponentModel>());
        }
        getComponents().add(component);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mitebex.apex.model.location.Node#addAllComponents(java.util.Collection)
     */
    public void addAllComponents(final Collection<NodeComponentModel> components) {
        if (getComponents() == null) {
            setComponents(new HashSet<NodeComponentModel>());
        }
        getComponents().addAll(components);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mitebex.apex.model.location.Node#removeComponent(com.mitebex.apex.model.NodeComponentModel)
     */
    public void removeComponent(final NodeComponentModel component) {
        // Unlike the add methods, this throws when no component set exists yet.
        getComponents().remove(component);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mitebex.apex.model.location.Node#activate()
     */
    public void activate() {
        setStatus(Status.ACTIVE);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mitebex.apex.model.location.Node#deactivate()
     */
    public void deactivate() {
        setStatus(Status.INACTIVE);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mitebex.apex.model.location.Node#isActive()
     */
    public boolean isActive() {
        // Throws if the status has not been set.
        return getStatus().equals(Status.ACTIVE);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mitebex.apex.model.location.Node#isNew()
     */
    public boolean isNew() {
        // An id of 0 means the node has not yet been assigned a database row.
        return getId() == 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mitebex.apex.model.location.Node#getLastAlive()
     */
    public Timestamp getLastAlive() {
        return lastAlive;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mitebex.apex.model.location.Node#setLastAlive(java.sql.Timestamp)
     */
    public void setLastAlive(final Timestamp lastAliveTimestamp) {
        lastAlive = lastAliveTimestamp;
    }

    /**
     * Return the notification server's current time stamp
     */
    public Timestamp getCurrentTimestamp() {
        return currentTimestamp;
    }

    /**
     * Set the notification server's current time stamp
     */
    public void setCurrentTimestamp(final Timestamp currentTimestamp) {
        this.currentTimestamp = currentTimestamp;
    }

    /**
     * Gets the current Node activity status (ie. started or stopped)
     */
    public ActivityStatus getActivityStatus() {
        return this.activityStatus;
    }

    /**
     * Sets the current Node activity status (ie. started or stopped)
     */
    public void setActivityStatus(final ActivityStatus activityStatus) {
        this.activityStatus = activityStatus;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(final String version) {
        this.version = version;
    }

    /**
     * Gets the current Node deployment status
     */
    public DeploymentStatus getDeploymentStatus() {
        return deploymentStatus;
    }

    /**
     * Sets the current Node deployment status
     */
    public void setDeploymentStatus(DeploymentStatus deploymentStatus) {
        this.deploymentStatus = deploymentStatus;
    }

    /**
     * Returns the unix epoch (milliseconds) the entity was last updated in the web tier.
     */
    public Long getWebUpdated() {
        return webUpdated;
    }

    /**
     * Record the unix epoch (milliseconds) the entity was updated in the web tier.
     */
    public void setWebUpdated(Long webUpdated) {
        this.webUpdated = webUpdated;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mitebex.apex.model.location.Node#getDescription()
     */
    public String getDescription() {
        // Missing parts appear as the text "null", e.g. "node1 (null)" when no IP is set.
        return getName() + " (" + getHostIP() + ")";
    }

    /**
     * @return owner is marked deleted?
     */
    public boolean getIsDeleted() {
        // -1 means not deleted; any other value, including a null deletedId which throws on
        // unboxing, is checked here.
        return getDeletedId() != -1;
    }

    /**
     * @param deleted the isDeleted to set
     */
    public void setIsDeleted(final boolean deleted) {
        if (deleted) {
            // The deleted id records the node's own id, and its components are cleared; this
            // throws if the node has no component set.
            setDeletedId(getId());
            getComponents().clear();
        } else {
            // -1 marks the node as not deleted
            setDeletedId(-1L);
        }
    }

    /**
     * @return the deletedId
     */
    public Long getDeletedId() {
        return this.deletedId;
    }

    /**
     * @param deletedId the deletedId to set
     */
    public void setDeletedId(final Long deletedId) {
        this.deletedId = deletedId;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mitebex.apex.model.AlarmPointModelObject#getModelClass()
     */
    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return NodeImpl.class;
    }

}
