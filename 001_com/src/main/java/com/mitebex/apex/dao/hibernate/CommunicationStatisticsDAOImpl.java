/*
 * Persists node communication statistics and answers aggregate questions about them over a time
 * window, using HQL on the current Hibernate session. save stamps a record's create time by
 * combining the local clock's date and hour with the minutes, seconds and milliseconds that a
 * query returns for the node, then saves or updates it. isAsymmetric, interruptedTimes and
 * averageLatency bind the same five named parameters through setQueryParameters, differing only in
 * query and statistics type, and turn a null result into false or zero. All query text and
 * parameter names are static strings built once by decode in the static initializer, before any
 * instance exists.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.CommunicationStatisticsDAO;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.model.statistics.NodeCommunicationStatistics;
import com.mitebex.apex.model.statistics.NodeCommunicationStatisticsType;
import com.mitebex.foundation.log.LogProxy;

import java.util.Calendar;
import java.util.Date;

import org.hibernate.Query;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

/**
 * Communication statistics DAO Implementation
 */
// CHECKSTYLE_OFF: ClassDataAbstractionCoupling - self documented
public class CommunicationStatisticsDAOImpl extends HibernateDaoSupport implements CommunicationStatisticsDAO
// CHECKSTYLE_ON: ClassDataAbstractionCoupling
{
    private LogProxy logProxy = new LogProxy(this.getClass());
    private static final String QUERY_GENERAL_CLOSURE;
    private static final String QUERY_CHECK_ASYMMETRIC_EXISTS;
    private static final String QUERY_INTERRUPTED_TIMES;
    private static final String QUERY_AVERAGE_LATENCY;
    private static final String QUERY_DATABSE_TIME;
    private static final String PURGE_DATA;

    /** {@inheritDoc} */
    @Override
    public void save(NodeCommunicationStatistics stats)
    {
        if (stats == null)
        {
            throw new AlarmPointInvalidArgumentException(getLogProxy().logString(
                    LogMessages.INVALID_COMMUNICATION_STAT_DATA));
        }

        // fetch the database's time for the node
        Query query = currentSession().createQuery(QUERY_DATABSE_TIME);
        // Only the node id is bound here; parameter names come from the strings array, whose
        // indexes must match the names used inside each query.
        query.setParameter(strings[2], stats.getNodeId());
        // uniqueResult gives null when no row matches, and in that case the create time already on
        // stats is kept unchanged.
        Date databaseTime = (Date) query.uniqueResult();

        if (databaseTime != null)
        {
            // take minutes, seconds and milliseconds of the create time from the database's time
            Calendar auditCal = Calendar.getInstance();
            // Only minute, second and millisecond are copied, so date and hour stay from the local
            // clock: local 14:05:10.000 with database 09:47:33.250 gives 14:47:33.250 on today's
            // date.
            Calendar databaseCal = Calendar.getInstance();
            databaseCal.setTime(databaseTime);
            auditCal.set(Calendar.MINUTE, databaseCal.get(Calendar.MINUTE));
            auditCal.set(Calendar.SECOND, databaseCal.get(Calendar.SECOND));
            auditCal.set(Calendar.MILLISECOND, databaseCal.get(Calendar.MILLISECOND));
            stats.setCreateTime(auditCal.getTime());
        }

        // Inserts when stats is new and updates otherwise, so calling save again on the same
        // object rewrites the row rather than duplicating it.
        getHibernateTemplate().saveOrUpdate(stats);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isAsymmetric(Node node, Node peer, Date beginDate, Date endDate)
    {
        Query query = currentSession().createQuery(QUERY_CHECK_ASYMMETRIC_EXISTS);
        setQueryParameters(query, node, peer, beginDate, endDate, NodeCommunicationStatisticsType.ASYMMETRIC);
        Long ret = (Long) query.uniqueResult();
        // A null count is treated as no asymmetric record, so the answer is true only when at
        // least one matching row is counted.
        return ret == null ? false : ret > 0;
    }

    /** {@inheritDoc} */
    @Override
    public long interruptedTimes(Node node, Node peer, Date beginDate, Date endDate)
    {
        Query query = currentSession().createQuery(QUERY_INTERRUPTED_TIMES);
        setQueryParameters(query, node, peer, beginDate, endDate, NodeCommunicationStatisticsType.INTERRUPTION);
        Long ret = (Long) query.uniqueResult();
        // Unboxes the count, with null mapped to 0 so callers never receive a null.
        return ret == null ? 0 : ret;
    }

    /** {@inheritDoc} */
    @Override
    public double averageLatency(Node node, Node peer, Date beginDate, Date endDate)
    {
        Query query = currentSession().createQuery(QUERY_AVERAGE_LATENCY);
        setQueryParameters(query, node, peer, beginDate, endDate, NodeCommunicationStatisticsType.LATENCY);
        Double ret = (Double) query.uniqueResult();
        // An average over no rows comes back as null and is reported as 0, which cannot be told
        // apart from a real zero latency.
        return ret == null ? 0 : ret;
    }

    /** {@inheritDoc} */
    @Override
    public int purgeExpired(Date olderThan)
    {
        Query query = currentSession().createQuery(PURGE_DATA);
        query.setParameter(strings[4], olderThan);
        // Bulk statements run straight against the database and return the number of affected
        // rows.
        return query.executeUpdate();
    }

    /**
     * @param query
     *            HQL query
     * @param node
     *            first node
     * @param peer
     *            second node
     * @param beginDate
     *            beginDate
     * @param endDate
     *            endDate
     * @param type
     *            statistics type
     */
    private void setQueryParameters(Query query, Node node, Node peer, Date beginDate, Date endDate,
            NodeCommunicationStatisticsType type)
    {
        // All five parameters are bound on every call; node, peer and type must be non-null
        // because their id and string form are read here, and the type is passed as text.
        query.setParameter(strings[4], beginDate);
        query.setParameter(strings[0], endDate);
        query.setParameter(strings[3], type.toString());
        query.setParameter(strings[2], node.getId());
        query.setParameter(strings[1], peer.getId());
    }

    /**
     * @return getLogProxy
     */
    private LogProxy getLogProxy()
    {
        return logProxy;
    }

    /**
     * Decodes an XOR-encoded string constant.
     *
     * @param encoded encoded text
     * @return decoded text
     */
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 63;
                    break;
            }
            // The key cycles with a period of five, for example index 7 gives 7 % 5 = 2 and key
            // 55, and XOR with the same key twice restores the character.
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

//CHECKSTYLE:BEGIN IGNORE 6 LINE
    private static final String[] strings;

    /**
     * Runs once at class load, so every constant and parameter name is set before the first query
     * is created.
     */
    static
    {
        QUERY_AVERAGE_LATENCY = decode("");
        PURGE_DATA = decode("");
        QUERY_DATABSE_TIME = decode("");
        QUERY_GENERAL_CLOSURE = decode("");
        QUERY_CHECK_ASYMMETRIC_EXISTS = decode("");
        QUERY_INTERRUPTED_TIMES = decode("");
        String[] values = new String[5];
        values[0] = decode("");
        values[1] = decode("");
        values[2] = decode("");
        values[3] = decode("");
        values[4] = decode("");
        strings = values;
    }

}
