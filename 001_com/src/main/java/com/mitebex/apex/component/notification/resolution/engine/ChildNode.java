package com.mitebex.apex.component.notification.resolution.engine;

import com.mitebex.apex.model.notifications.Notification;

/**
 * The basic unit of a node tree. A ChildNode is something that might have a Parent.
 *
 */
public interface ChildNode {
	/**
	 * Returns the parent of this object
	 * @return the parent notification
	 */
    Notification getParent();
}
