/*
 * Records and queries per-event commit points by forwarding each call unchanged to a
 * CommitPointDAO supplied through setCommitPointDAO, which must be called before any other method.
 * The int results of updateOrCreate, remove and updateCommitTimestamp are the DAO's return values,
 * passed back as they are.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.CommitPointDAO;
import com.mitebex.apex.model.CommitPoint;
import com.mitebex.apex.model.CommitPointType;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.services.commitpoint.CommitPointService;
import com.mitebex.apex.services.commitpoint.ExtractEventCallback;

import java.util.List;

public class CommitPointServiceImpl extends AlarmPointObject implements CommitPointService
{
    private CommitPointDAO commitPointDAO;

    @Override
    public int updateOrCreate(long eventId, long orgId, CommitPointType commitPointType)
    {
        return commitPointDAO.updateOrCreate(eventId, orgId, commitPointType);
    }

    @Override
    public int remove(long eventId)
    {
        return commitPointDAO.remove(eventId);
    }

    @Override
    public int updateCommitTimestamp(long eventId)
    {
        return commitPointDAO.updateCommitTimestamp(eventId);
    }

    @Override
    public List<Event> getExpiredEvents(long orgId, List<CommitPointType> commitPointTypes, long expire, int limit)
    {
        return commitPointDAO.getExpiredEvents(orgId, commitPointTypes, expire, limit);
    }

    /**
     * Unlike the list overload above, this overload returns nothing and takes fetchSize instead of
     * limit. Expired events reach the caller only through the callback.
     */
    @Override
    public void getExpiredEvents(long orgId, List<CommitPointType> commitPointTypes, long expire, ExtractEventCallback callback, int fetchSize)
    {
        commitPointDAO.getExpiredEvents(orgId, commitPointTypes, expire, callback, fetchSize);
    }

    @Override
    public List<CommitPoint> getExpiredCommitPoint(long orgId, long expire, int limit)
    {
        return commitPointDAO.getExpiredCommitPoint(orgId, expire, limit);
    }

    public CommitPointDAO getCommitPointDAO()
    {
        return commitPointDAO;
    }

    public void setCommitPointDAO(CommitPointDAO commitPointDAO)
    {
        this.commitPointDAO = commitPointDAO;
    }
}
