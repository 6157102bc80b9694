package com.mitebex.foundation.utility;

/**
 * This interface represents an MRU (most recently used) table.
 * It is a thread-safe data structure that encapsulates a table
 * of longs, each associated with when that long was most
 * recently touched.
 */
public interface MRUTable {
    /**
     * Returns true only when the value was not yet recorded, or when its entry had been evicted
     * and it is now recorded again.
     */
    public boolean touch(long value);
}
