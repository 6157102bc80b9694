package com.mitebex.foundation.utility;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Implementation of the MRUTable
 * Since each entry in the MRU table needs to have an associated
 * timestamp, and we don't really want the existing entries to
 * have their timestamps touched whenever we touch the table, we
 * need to have a ObjectSynchronizer of the AtomicLongs for each
 * id in the MRU table.
 * @see ObjectSynchronizer
 */
public class MRUTableImpl implements MRUTable {
    /**
     * Holds one AtomicLong per touched value. An entry is dropped once the TTL has passed since
     * its last unlock, and a later touch then counts as new.
     */
    private ObjectSynchronizer<AtomicLong> synchronizer = new ObjectSynchronizer<AtomicLong>();

    /**
     * Creates an MRUTable with a specified eviction time.
     * @param ttl The maximum number of milliseconds to hold
     *            on to the timestamp
     */
    public MRUTableImpl(long ttl) {
        // Names the eviction thread after this class so it can be told apart from other
        // synchronizers.
        synchronizer.setThreadName(MRUTableImpl.class.getSimpleName());
        synchronizer.setCacheTTLMillis(ttl);
        // A fresh entry starts at zero, and zero means "not yet stamped" in touch.
        synchronizer.setObjectService(new ObjectSynchronizer.ObjectService<AtomicLong>(){
            public AtomicLong getObject(long value) throws IllegalArgumentException {
                return new AtomicLong(0);
            }
        });
    }

    /**
     * Touches an id in the table, recording the current time
     * if it is not already present (that is, if it has not been
     * touched or its timestamp has been evicted).
     * @param value The value to touch
     * @return true if the value was newly added to the MRU table,
     *   or false if it was already present
     */
    public boolean touch(long value) {
        // Quick check without a lock. The check is repeated under the write lock, because another
        // thread can add the entry between the check and the lock.
        if (!synchronizer.contains(value)) {
            try {
                AtomicLong timestamp = synchronizer.lockWrite(value);
                try {
                    // A nonzero timestamp means another thread stamped this entry first, so this
                    // call did not add it.
                    if (timestamp.longValue() != 0) {
                        return false;
                    }
                    timestamp.set(System.currentTimeMillis());
                    return true;
                }
                finally {
                    // Unlocking also starts the expiry timer for this value.
                    synchronizer.unlockWrite(value);
                }
            }
            catch (InterruptedException ex) {
                // The interrupt is wrapped because touch declares no checked exceptions.
                throw new RuntimeException(ex);
            }
        }
        else {
            return false;
        }
    }
}
