package com.mitebex.apex.dao;

import com.mitebex.apex.model.CommitPoint;
import com.mitebex.apex.model.CommitPointType;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.services.commitpoint.ExtractEventCallback;

import java.util.List;

/**
 *  Access layer for commit points to persist the updates in the database.
 */
public interface CommitPointDAO {

    /**
     * Update commit point in database. The commit point is removed from the table where it shouldn't be kept anymore
     *
     * @return the number of rows updated
     */
    int updateOrCreate(long id, long commitPointTimestamp, CommitPointType commitPointType);

    /**
     * Used as a heartbeat to prevent all active commit points where possible from expiring when node is down for short periods of time.
     */
    int updateCommitTimestamp(long commitPointTimestamp);

    /**
     * Deletes commit point from database
     *
     * @return the number of rows updated
     */
    int remove(long id);

    /**
     * Gets max amount of expired commit points from the commit point table.
     */
    List<CommitPoint> getExpiredCommitPoint(long commitPointExpire, long startIndex, int maxResults);

    /**
     * Loads expired events from the event table
     */
    List<Event> getExpiredEvents(long commitPointExpire, List<CommitPointType> commitPointTypes, long startIndex, int maxResults);

    /**
     * Fetches events directly to a callback in order to avoid memory inundation.
     */
    void getExpiredEvents(long commitPointExpire, List<CommitPointType> commitPointTypes, long startIndex, ExtractEventCallback callback, int batchSize);
}
