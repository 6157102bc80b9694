package com.mitebex.apex.model.location;

/**
 * Manages information about Application Server Nodes
 */
public class ApplicationServerNodeImpl extends NodeImpl {

    /**
     * The Serial Version Id for Serialization
     */
    private static final long serialVersionUID = 3429792191775108485L;

    /**
     * Simple constructor
     */
    public ApplicationServerNodeImpl()
    {
        super();
        // The type is fixed here so isApplicationServer and isNotificationServer never see a null
        // type on a freshly built node.
        setType(NodeType.APPLICATION_SERVER);
    }

}
