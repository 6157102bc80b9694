/*
 * Looks up, saves and purges process records through Hibernate, using the session helpers of
 * GenericDAOImpl. The single-result lookups fetch at most two rows, which is enough to spot a
 * duplicate without loading more. Each then returns the one row, or returns null or throws
 * AlarmPointInvalidArgumentException depending on the method. Stale processes are removed with a
 * native SQL delete instead of HQL.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.ProcessDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.apex.model.process.AlarmPointProcess;
import com.mitebex.apex.model.process.AlarmPointProcessImpl;
import com.mitebex.foundation.log.LogProxy;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.hibernate.Query;

public class ProcessDAOImpl extends GenericDAOImpl implements ProcessDAO {
    private LogProxy logProxy = new LogProxy(getClass());

    /**
     * Main processes of one event. getCurrentMainProcessForEvent expects at most one of them,
     * while getMainProcessesForEvent returns them all.
     */
    private static final String SELECT_MAIN_PROCESS_FOR_EVENT =
            "from com.mitebex.apex.model.process.AlarmPointProcessImpl as p where p.type = 'MAIN' "
                    + "and p.event.id = :eventId";

    private static final String SELECT_PROCESS_BY_INTERPRETER =
            "from com.mitebex.apex.model.process.AlarmPointProcessImpl as p where p.interpreterId = :interpreterId";

    private static final String SELECT_PROCESSES_BY_EVENT =
            "from com.mitebex.apex.model.process.AlarmPointProcessImpl as p where p.event.id = :eventId";

    /**
     * Joins in the where clause: the notification, its event and that event's MAIN process are
     * tied together there, not through mapped join paths.
     */
    private static final String SELECT_MAIN_PROCESS_FOR_NOTIFICATION =
            "select p from com.mitebex.apex.model.notifications.NotificationBase as n, "
                    + " com.mitebex.apex.model.event.EventImpl as e, "
                    + " com.mitebex.apex.model.process.AlarmPointProcessImpl as p "
                    + " where n.event = e    and p.event = e    and p.type = 'MAIN' "
                    + "   and n.id = :notificationId";

    /**
     * Keeps only those of the given interpreter ids whose process belongs to an event on the given
     * node.
     */
    private static final String SELECT_NODE_OWNED_INTERPRETER =
            "select p.interpreterId from com.mitebex.apex.model.process.AlarmPointProcessImpl as p " +
                    "where p.interpreterId in (:interpreterIds) and p.event.node.id = :nodeId";

    @Override
    public AlarmPointProcess getProcess(long processId) {
        return get(AlarmPointProcessImpl.class, processId);
    }

    @Override
    public AlarmPointProcess getProcess(String interpreterId) {
        // The id is trimmed before binding, so ' abc ' finds 'abc'. Capping the result at two rows
        // is enough to tell one match from many.
        Query query = getSession().createQuery(ProcessDAOImpl.SELECT_PROCESS_BY_INTERPRETER).setParameter(
                "interpreterId", interpreterId.trim()).setFetchSize(2).setMaxResults(2);
        List<AlarmPointProcess> list = HibernateCastUtil.list(query);
        if (list.isEmpty()) {
            return null;
        }

        // Two rows mean the interpreter id is not unique, which is reported as an error instead of
        // picking one.
        if (list.size() > 1) {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.TOO_MANY_NOTI_INT, interpreterId));

        }
        return list.get(0);
    }

    @Override
    public List<String> getNodeOwnedInterpreters(List<String> interpreterIds, long nodeId) {
        Query query = getSession().createQuery(SELECT_NODE_OWNED_INTERPRETER);
        query.setParameterList("interpreterIds", interpreterIds);
        query.setParameter("nodeId", nodeId);
        List<String> result = HibernateCastUtil.list(query);
        // Turns a null list from the cast helper into an empty list, so callers never get null.
        if (result == null) {
            result = new ArrayList<>();
        }

        return result;
    }

    @Override
    public void saveOrUpdateProcess(AlarmPointProcess n) {
        saveOrUpdate(n);
    }

    @Override
    public AlarmPointProcess getCurrentMainProcessForEvent(long eventId) {
        // No row gives null; a second MAIN process for the event throws.
        Query query = getSession().createQuery(ProcessDAOImpl.SELECT_MAIN_PROCESS_FOR_EVENT).setParameter("eventId", eventId).setFetchSize(2).setMaxResults(2);
        List<AlarmPointProcess> list = HibernateCastUtil.list(query);
        if (list.isEmpty()) {
            return null;
        }

        if (list.size() > 1) {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.TOO_MANY_NOTI_EVE, eventId));

        }
        return list.get(0);
    }

    @Override
    public List<AlarmPointProcess> getMainProcessesForEvent(long eventId) {
        return super.findByNamedParam(ProcessDAOImpl.SELECT_MAIN_PROCESS_FOR_EVENT, "eventId", eventId);
    }

    @Override
    public List<AlarmPointProcess> getProcessesForEvent(Event event) {
        // Returns the processes of the event of every type, not only MAIN.
        return findByNamedParam(ProcessDAOImpl.SELECT_PROCESSES_BY_EVENT, "eventId", event.getId());
    }

    @Override
    public AlarmPointProcess getMainProcessForNotification(long notificationId) {
        Query query =
                getSession().createQuery(ProcessDAOImpl.SELECT_MAIN_PROCESS_FOR_NOTIFICATION).setParameter("notificationId",
                        notificationId).setFetchSize(2).setMaxResults(2);
        List<AlarmPointProcess> list = HibernateCastUtil.list(query);
        // Unlike the lookups above, finding no process here is an error rather than a null result.
        if (list.isEmpty()) {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.TOO_FEW_PROC_NOTI, notificationId));
        }
        if (list.size() > 1) {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.TOO_MANY_PROC_NOTI, notificationId));

        }
        return list.get(0);
    }

    @Override
    public void deleteProcess(AlarmPointProcess process) {
        delete(process);
    }

    @Override
    public long removeStaleProcesses(Timestamp purgeTimestamp, int batchSize) {
        // Deletes processes created on or before purgeTimestamp whose interpreter has no row in
        // scs, since the left join then yields null, or whose event status is terminated. The
        // inner join on evs means a process with no matching event row never matches. batchSize is
        // written into the SQL text as the LIMIT of the correlated subquery instead of being bound
        // as a parameter.
        String updateSql = "DELETE FROM proces p1 WHERE " +
                "EXISTS (SELECT p2.proc_id " +
                        "FROM proces p2 " +
                        "LEFT JOIN scs s on s.interpreter_id = p2.interpreter_id " +
                        "INNER JOIN evs on evs.ev_id = p2.ev_id " +
                        "WHERE p2.when_created <= :purgeTimestamp " +
                        "AND (s.interpreter_id IS NULL OR evs.status IN (:terminated)) " +
                        "AND p1.proc_id = p2.proc_id LIMIT " + batchSize + ")";
        // Terminated statuses are bound by their toString values to compare with the stored status
        // column. executeUpdate returns the number of rows deleted, which becomes the result.
        return getSession().createSQLQuery(updateSql)
                .setParameter("purgeTimestamp", purgeTimestamp)
                .setParameterList("terminated", Stream.of(EventStatus.terminatedValues()).map(Object::toString).collect(Collectors.toList()))
                .executeUpdate();
    }

    private LogProxy getLogProxy() {
        return logProxy;
    }

}
