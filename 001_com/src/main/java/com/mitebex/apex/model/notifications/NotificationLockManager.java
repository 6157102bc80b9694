package com.mitebex.apex.model.notifications;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class maintains locks for notifications that are used to prevent
 * racing conditions within apex.
 * 
 */
public class NotificationLockManager {

	/**
	 * A map of locks for a specific notification
	 */
    private ConcurrentHashMap<Long, ReentrantLock> notificationLocks = null;

    /**
     * Constructor
     */
    public NotificationLockManager() {
    	// Concurrent map so getLock and removeLock can run from many threads without outside
    	// synchronization.
    	notificationLocks = new ConcurrentHashMap<Long, ReentrantLock>();
    }

    /***
     * Returns a lock for the specific notification. If a lock with
     * the specified identifier is already registered, that lock is
     * returned; otherwise a new lock is registered and returned.
     * 
     * @param notificationID The ID of the notification to lock
     * @return the lock for the method to acquire.
     */
    public ReentrantLock getLock( Long notificationID ) {
    	// A fresh lock is built on every call, but putIfAbsent keeps only the first one mapped to
    	// an id, so concurrent callers for the same notification get the same lock and the spare
    	// ones are discarded.
    	ReentrantLock aLock = new ReentrantLock();
    	ReentrantLock existingLock = notificationLocks.putIfAbsent( notificationID, aLock );
    	if ( existingLock == null )
    		return aLock;
    	else
    		return existingLock;
    }
    
    /***
     * Removes the lock that is associated to the specific notification
     * 
     * @param notificationID The ID of the notification lock
     * @param lock The lock that was acquired. 
     */
    public void removeLock( Long notificationID, ReentrantLock lock ) {
    	// Removes the entry only while it still maps to this exact lock, so a caller holding a
    	// stale lock cannot drop a newer lock registered for the same id.
    	notificationLocks.remove( notificationID, lock );
    }
    
}
