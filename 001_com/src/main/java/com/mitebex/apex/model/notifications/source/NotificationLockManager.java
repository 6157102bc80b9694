package com.mitebex.apex.model.notifications.source;

import com.mitebex.apex.AlarmPointObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The notification lock manager is an object used to track a number of locks.
 * In the typical scenario, some sort of timer or monitoring object will come
 * alive and need to iterate through a large number of entities and initiate or
 * manage an action using the entire set of accessible or available entities.
 * Because this is triggered by a timer (or some other event) other threads may
 * also come alive in an overlapping timeframe and acquire the same list of
 * entities leading to multiple actions on the same entities. In order to
 * maintain state during such operation, this lock manager provides a ready-made
 * mechanism to lock (or exclude from this lock iteration) entities. Entities
 * are locked such that they are unavailable by any attempts to access them, and
 * ultimately are destined to be unlocked to return them to their initial lock
 * state.
 *
 */
@SuppressWarnings("nls")
public class NotificationLockManager extends AlarmPointObject {
    
    /**
     * 1800000 ms is 30 minutes, the age after which a source's locks are dropped the next time a
     * new source is registered.
     */
    private static final long DEFAULT_LOCK_TIMEOUT = 1800000L;  // 30 mins
    private Map<String, ReentrantLock> notificationLock = null;

    private Map<String, List<String>> sourceToLocks = null;
    /**
     * Callers should inspect the return value instead of assuming the recipient is now in the set
     * returned by getRecipients.
     */
    private long lockTimeout = DEFAULT_LOCK_TIMEOUT;
    private List<TimeEntry> sourceTimeList = null;
    
    /**
     * Creates a new Notification Lock Manager.
     */
    public NotificationLockManager() {
        notificationLock = new HashMap<String, ReentrantLock>();
        sourceToLocks = new HashMap<String, List<String>>();
        sourceTimeList = new ArrayList<TimeEntry>();
    }

    /**
     * Retrieves the lock object for the provided notification and device,
     * creating it if it does not exist yet.
     * 
     * @param sourceNotifID identifier of the source notification
     * @param devID identifier of the device
     * @return lock for the required sourceNotification
     */
    public synchronized ReentrantLock getLock(Long sourceNotifID, Long devID) {
        String theKey = getKey(sourceNotifID, devID);
        ReentrantLock aLock = null;
        if (notificationLock.containsKey(theKey)) {
            aLock = notificationLock.get(theKey);
        } else {
            aLock = new ReentrantLock();
            // The source-to-keys index is updated before the lock is stored, so removing a source
            // can always find every key created for it.
            addToSourceLocksMap(getSourceNtfnKey(sourceNotifID), theKey);
            notificationLock.put(theKey, aLock);
        }
        return aLock;
    }

    /**
     * Removes all the locks associated with the provided sourceNotification.
     * 
     * @param sourceNotifID identifier of the source notification
     */
    public synchronized void removeLocks(Long sourceNotifID) {
        removeLocksWitoutLocking(sourceNotifID);
    }

    /**
     * Non-static inner class; each entry pairs a source key with the time it was first registered.
     */
    private class TimeEntry {
        /**
         * Holds the sourceId.
         */
        String sourceId;
        /**
         * Holds the time at which the entry was added.
         */
        long addedTime;

        /**
         * Creates a time entry from the given source id and added time.
         * 
         * @param sourceId identifier of the source
         * @param addedTime time at which the source was added.
         */
        TimeEntry(String sourceId, long addedTime) {
            this.sourceId = sourceId;
            this.addedTime = addedTime;
        }
    }

    /**
     * Adds the given source notification and lock key to the map of source to
     * locks. In addition, it adds an entry to the time list and removes any
     * appropriate old entries.
     * 
     * @param srcNotfID
     * @param lockKey
     */
    private void addToSourceLocksMap(String srcNotfID, String lockKey) {
        if (!sourceToLocks.containsKey(srcNotfID)) {
            List<String> aList = new ArrayList<String>();
            aList.add(lockKey);
            sourceToLocks.put(srcNotfID, aList);
            // A time entry is recorded only when a source is first seen, so later device keys for
            // the same source expire together with the first one.
            sourceTimeList.add(new TimeEntry(srcNotfID, System.currentTimeMillis()));
            //Remove any old entries
            this.removeOldEntries();
            logDebug(LogMessages.NUM_LOCKS, notificationLock.size());
        } else {
            List<String> theLocksList = sourceToLocks.get(srcNotfID);
            theLocksList.add(lockKey);
            sourceToLocks.put(srcNotfID, theLocksList);
        }

    }
    
    /**
     * Removes entries from the sourceTimeList that are older than the
     * lockTimeout.
     */
    private void removeOldEntries() {
        long currentTime = System.currentTimeMillis();
        List<TimeEntry> removeEntries = new ArrayList<TimeEntry>();
        for (TimeEntry entry : this.sourceTimeList) {
            // Scanning stops at the first entry still within the timeout, which relies on entries
            // being appended in time order; with the 30 minute default, an entry added 1800001 ms
            // ago is expired while one added 1800000 ms ago is kept and ends the scan.
            if (currentTime - entry.addedTime > this.getLockTimeout()) {
                removeEntries.add(entry);
            } else {
                break;
            }
        }
        if (removeEntries.size() > 0) {
            // Expired entries are collected first and removed afterwards so the time list is not
            // changed while it is being iterated.
            this.sourceTimeList.removeAll(removeEntries);
            for (TimeEntry rentry : removeEntries) {
                // A lock removed here may still be held by a thread; a later getLock for the same
                // key then creates a new, separate lock.
                removeLocksWitoutLocking(rentry.sourceId);
            }
        }
    }

    /**
     * Removes locks associated with the given sourceId without obtaining a lock.
     * 
     * @param sourceId
     */
    private void removeLocksWitoutLocking(String sourceId) {
        // A source already removed, by expiry or an explicit call, is ignored rather than failing.
        if (!sourceToLocks.containsKey(sourceId)) {
            return;
        }
        List<String> lockKeys = sourceToLocks.remove(sourceId);
        for (String key : lockKeys) {
            notificationLock.remove(key);
        }
    }
    
    /**
     * Removes locks associated with the given sourceNotificationId without obtaining a lock.
     * 
     * @param sourceNotifID
     */
    private void removeLocksWitoutLocking(Long sourceNotifID) {
         removeLocksWitoutLocking(this.getSourceNtfnKey(sourceNotifID));
    }

    /**
     * Returns the lock timeout for a notification.
     * @return
     */
    public long getLockTimeout() {
        return lockTimeout;
    }

    /**
     * Sets the lock timeout for a notification.
     * @param lockTimeout
     */
    public void setLockTimeout(long lockTimeout) {
        this.lockTimeout = lockTimeout;
    }
    
    /**
     * Returns the locks key used for a source notification and device.
     * @param ntfnId
     * @param deviceId
     * @return
     */
    protected String getKey(Long ntfnId, Long deviceId) {
        // Key format is source id, a dash, then device id, for example 12 and 7 give "12-7"; a
        // null device id yields "12-null", while a null source id throws.
        return ntfnId.toString() + "-" + deviceId;
    }
    
    /**
     * Returns the lock key used for a source notification.
     * 
     * @param sourceNtfnId
     * @return
     */
    protected String getSourceNtfnKey(Long sourceNtfnId) {
        // Must match the prefix used by getKey so per-source and per-device keys refer to the same
        // source.
        return sourceNtfnId.toString();
    }
}
