package com.mitebex.apex.model.location;

/**
 * Manages information about Notification Server Nodes
 */
public class NotificationServerNodeImpl extends NodeImpl
{
    /**
     * The Serial Version Id for Serialization
     */
    private static final long serialVersionUID = -606162064387423131L;

    /**
     * Simple Constructor
     */
    public NotificationServerNodeImpl()
    {
        super();
        // Sets the type at construction so the type checks in NodeImpl never see null for this
        // subclass.
        setType(NodeType.NOTIFICATION_SERVER);
    }

}
