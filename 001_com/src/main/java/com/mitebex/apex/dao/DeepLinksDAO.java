package com.mitebex.apex.dao;

/**
 * A single purge operation; the retention age comes from configuration.
 */
public interface DeepLinksDAO {
    /**
     * delete deep links from the deeplinks table older than the configured number of days.
     */
    void purge ();
}
