package com.mitebex.apex.component.notification.resolution.engine;

/**
 * An interface for identifying something with an id. A layer of
 * abstraction for code that needs to operate on id numbers rather
 * than Notifications.
 *
 */
public interface Identity {
    /**
     * Returns the internal id which uniquely identifies this object
     *
     * @return the id
     */
    long getId();
}
