package com.mitebex.apex.component.notification.resolution.engine;

import com.mitebex.apex.model.notifications.Notification;

import java.util.Iterator;
import java.util.Set;

/**
 * ParentNode defines the methods needed to get the children of a Notification.
 *
 */
public interface ParentNode {
    /**
     * Retrieves the immediate children of the current ParentNode.
     *
     * @return the set of children
     */
    Set<Notification> getChildren();

    /**
     * Retrieves the immediate children and also the children of those nodes.
     *
     * @return the set of children
     */
    Set<Notification> getChildrenRecursive();

    /**
     * Returns an iterator over the children of the current node
     *
     * @return an iterator
     */
    Iterator<Notification> getChildrenIterator();
}
