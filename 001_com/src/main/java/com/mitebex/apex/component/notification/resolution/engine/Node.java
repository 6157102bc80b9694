package com.mitebex.apex.component.notification.resolution.engine;

import com.mitebex.apex.model.notifications.Notification;

/**
 * A Node is a low level way to build a tree in the resolution code. Nodes are
 * both a ChildNode and a ParentNode which means that they can be both a child node
 * of another node, but also have nodes on themselves.
 *
 */
public interface Node extends ChildNode, Identity, ParentNode {
    
    /**
     * Removes the given child from the current Node.
     *
     * @param child the child to remove
     *
     * @return the notification removed
     */
    Notification removeChild(Notification child);

    /**
     * Adds the child to the current Node.
     *
     * @param child the child to add
     *
     * @return true if the node was added.
     */
    boolean addChild(Notification child);
}
