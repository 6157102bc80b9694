package com.mitebex.apex.services.commitpoint;

import com.mitebex.apex.model.CommitPoint;
import com.mitebex.apex.model.CommitPointType;
import com.mitebex.apex.model.event.Event;

import java.util.List;

/**
 * Service interface that deals with CommitPoint object. 
 */
public interface CommitPointService {
   
    /**
     * Update or create the commitpoint for the given subscription and/or type. If the 
     * commitpoint with the same id and type already exists then the commit timestamp will 
     * be replaced.
     * @param subscriptionId The subscription.
     * @param commitTimestamp The commit timestamp.
     * @param type The CommitPoint type
     * @return The number of affected rows.
     */
    public int updateOrCreate(long subscriptionId, long commitTimestamp, CommitPointType type);
    
    /**
     * Update the commitTimeStamp provided the commit point matches.
     * 
     * @param commitPointId the commit point id
     * 
     * @return The number of affected rows.
     */
    public int updateCommitTimestamp(long commitPointId);
    
    /**
     * Delete commit points by id.
     * 
     * @param commitPointId the commit point id
     * @return The number of affected rows.
     */
    public int remove(long commitPointId);
   
    /**
     * Returns a list of expired commit points for the given subscription.
     */
    public List<CommitPoint> getExpiredCommitPoint(final long subscriptionId, long expiredBefore, int expiredCommitPointCountHint);

    /**
     * Returns the expired events.
     * 
     * @param subscriptionId The subscription.
     * @param commitPointTypes When supplied, the query will also evaluate the commit point type with the event commit point type.
     * @param expiredBefore Anything before this millisecond is considered expired
     * @param expiredCommitPointCountHint Used as hint for the total expired commit points.
     * @return The list of expired events.
     */
    public List<Event> getExpiredEvents(long subscriptionId, List<CommitPointType> commitPointTypes, long expiredBefore, int expiredCommitPointCountHint);
    
    /**
     * Same as above, but this feeds the events as they become available via the callback approach. 
     * @param maxResults the maximum number of results
     */
    public void getExpiredEvents(long subscriptionId, List<CommitPointType> commitPointTypes, long expiredBefore, ExtractEventCallback eventCallback, int maxResults);    

}
