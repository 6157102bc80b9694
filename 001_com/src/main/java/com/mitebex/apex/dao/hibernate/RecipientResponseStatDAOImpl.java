/*
 * Computes per-recipient response performance figures and per-period response-time trends from
 * RecipientResponseStat rows using HQL. retrievePerformanceStats first fills a LinkedHashMap keyed
 * by recipient id with display data (addRecipientUIData). It then runs a series of grouped queries
 * through iterate, and each query's lambda fills one or two fields of the matching map entry.
 * Every query applies the same date range, context chain and reportee filters; the create*Clause
 * and add*Parameters helpers must be used in pairs so the named parameters match the query text.
 * retrieveTrend reads rows in creation order and averages them into day or week buckets, and
 * getStatisticsForRecipient loads all rows for one recipient.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.RecipientResponseStatDAO;
import com.mitebex.apex.dao.hibernate.types.TimestampUTCUserType;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointTooManyResultsException;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.RecipientImpl;
import com.mitebex.apex.model.RecipientResponseStat;
import com.mitebex.apex.model.reports.PerformanceAggregateStat;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.utility.TimeUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;

public class RecipientResponseStatDAOImpl extends GenericDAOImpl implements RecipientResponseStatDAO {

    /**
     * 24 * 60 * 60 * 1000 milliseconds; the week constant below is seven of these.
     */
    private static final long MS_PER_DAY = 86400000L;
    private static final long MS_PER_WEEK = 604800000L;

    /**
     * EXTRACT(EPOCH FROM interval) gives seconds, so dividing by 60.0 gives the average and
     * maximum response delay in minutes. The trailing space is needed because iterate appends
     * "from" directly after the fields text.
     */
    private static final String POSTGRES_AVG_MAX_STATS = "EXTRACT(EPOCH FROM avg(stat.responseReceived - stat.firstScheduled)) / 60.0, "
            + "EXTRACT(EPOCH FROM max(stat.responseReceived - stat.firstScheduled)) / 60.0 ";

    /**
     * Validates the inputs, creates one entry per recipient, then runs seven grouped queries that
     * each fill counts or timings on those entries, and returns the entries sorted by display
     * name.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Collection<PerformanceAggregateStat> retrievePerformanceStats(List<Long> contextRecipientIdList, List<Long> reporteeRecipientIdList, Date startDate, Date endDate) {
        // Equal start and end dates are rejected as well, because startDate must be strictly
        // before endDate.
        if (startDate == null || endDate == null || !startDate.before(endDate)) {
            throw new IllegalArgumentException("Start date and end date cannot be null, and start date must preceed end date");
        }

        // Each context id adds one nested parent subquery, so this check bounds the nesting depth.
        if (contextRecipientIdList != null && contextRecipientIdList.size() > 4) {
            throw new IllegalArgumentException("Context cannot be more than 4 levels deep");
        }

        // The reportee list must not be null; size() is called on it without a check.
        if (reporteeRecipientIdList.size() > 1000) {
            throw new IllegalArgumentException("Cannot report on more than 1000 users");
        }

        // With both lists empty no query is run. An empty reportee list with a non-empty context
        // reports every recipient found under that context.
        if ((contextRecipientIdList == null || contextRecipientIdList.isEmpty()) && reporteeRecipientIdList.isEmpty()) {
            return Collections.emptyList();
        }
        
        LinkedHashMap<Long, PerformanceAggregateStat> statByReporteeId = addRecipientUIData(contextRecipientIdList, reporteeRecipientIdList, startDate, endDate);
        
        // Only reachable when no reportees were given, because then the map is built from every
        // recipient the query finds.
        if (statByReporteeId.size() > 1000) {
            throw new AlarmPointTooManyResultsException("Query returned more than 1000 results ("+statByReporteeId.size()+")");
        }
        
        // values[0] is the recipient id and values[1] is the number of distinct events for that
        // recipient in the range.
        iterate("count(distinct stat.eventId) ",
        		"",
        		contextRecipientIdList, reporteeRecipientIdList, startDate, endDate, statByReporteeId, (stat, values)-> {
            stat.setEventCount((Long) values[1]);
        });
        
        // Keeps only the row with the latest responseReceived for each recipient and event, so an
        // event counts once, by its final response. Rows with a null responseReceived never match
        // the IN list, so events without a response drop out.
        String maxResponseClause = 
        		"  and stat.responseReceived in ("+
        		"    select max(t.responseReceived)"+
        		"    from RecipientResponseStat t"+
        		"    where t.eventId = stat.eventId"+
        		"      and t.recipient.id = stat.recipient.id"+
        		"    group by t.recipient.id, t.eventId"+
        		"  ) " ; 
       
        
        iterate("count(distinct stat.eventId) ",
        		maxResponseClause, 
        		contextRecipientIdList, reporteeRecipientIdList, startDate, endDate, statByReporteeId, (stat, values)-> {
            stat.setResponseCount((Long) values[1]);
        });
        
        // Counts an event when any of the recipient's rows for it has the escalation flag set; the
        // latest-response restriction is not applied here.
        iterate("count(distinct stat.eventId) ", " and stat.hasManagerEscalation = true ",
        		contextRecipientIdList, reporteeRecipientIdList, startDate, endDate, statByReporteeId, (stat, values)-> {
            stat.setManagementEscalationCount((Long) values[1]);
        });
        
        iterate("count(distinct stat.eventId) ", " and stat.hasPeerEscalation = true",
        		contextRecipientIdList, reporteeRecipientIdList, startDate, endDate, statByReporteeId, (stat, values)-> {
			
        	stat.setPeerEscalationCount((Long) values[1]);
        });
        
        // Counts events whose latest response row for this recipient is POSITIVE; the subquery
        // text is the same as maxResponseClause.
        iterate("count(distinct stat.eventId) ", 
        		"  and stat.responseReceived in ("
        		+ "    select max(t.responseReceived)"
        		+ "    from RecipientResponseStat t"
        		+ "    where t.eventId = stat.eventId"
        		+ "      and t.recipient.id = stat.recipient.id"
        		+ "    group by t.recipient.id, t.eventId"
        		+ "  ) " 
        		+ "  and (stat.contribution = 'POSITIVE')",
		        contextRecipientIdList, reporteeRecipientIdList, startDate, endDate, statByReporteeId, (stat, values)-> {
			stat.setPositiveResponseCount((Long) values[1]);
		});
        
        iterate("count(distinct stat.eventId) ", 
        		"  and stat.responseReceived in ("
        		+ "    select max(t.responseReceived)"
        		+ "    from RecipientResponseStat t"
        		+ "    where t.eventId = stat.eventId"
        		+ "      and t.recipient.id = stat.recipient.id"
        		+ "    group by t.recipient.id, t.eventId"
        		+ "  ) "
        		+ " and (stat.contribution = 'NEGATIVE')",
		        contextRecipientIdList, reporteeRecipientIdList, startDate, endDate, statByReporteeId, (stat, values)-> {
			stat.setNegativeResponseCount((Long) values[1]);
		});
        
        // Averages and maximums are taken over the latest-response rows only. A null aggregate,
        // meaning there were no response times to combine, is stored as 0.
        iterate(POSTGRES_AVG_MAX_STATS, maxResponseClause, contextRecipientIdList, reporteeRecipientIdList, startDate, endDate, statByReporteeId, (stat, values)-> {
            Double val1 = values[1] == null ? new Double(0) : numeric2Double(values[1]);
            Double val2 = values[2] == null ? new Double(0) : numeric2Double(values[2]);
            stat.setMeantTimeToRespondInMins(val1);
            stat.setMaxTimeToRespondInMins(val2);
        });

        // Sorting by display name replaces the map's insertion order.
        List<PerformanceAggregateStat> results = new ArrayList<>(statByReporteeId.values());
        Collections.sort(results, (o1, o2)-> o1.getDisplayName().compareTo(o2.getDisplayName()));
        return results;
    }
    
    /**
     * Converts an Integer or Long aggregate to double; any other type is cast directly to Double.
     */
    private Double numeric2Double(Object o) {
        if (o instanceof Integer) return ((Integer) o).doubleValue();
        if (o instanceof Long) return ((Long) o).doubleValue();
        return (Double) o;
    }

    /**
     * Creates a stat entry for each reportee (or for each recipient found in the date range when no reportees are given),
     * filled with display name, recipient type and organization taken from the stats, or from the recipient itself
     * when the stats don't provide them.
     * 
     * @param contextRecipientIdList
     * @param reporteeRecipientIdList
     * @param newStart
     * @param newEnd
     * 
     */
    LinkedHashMap<Long, PerformanceAggregateStat> addRecipientUIData(List<Long> contextRecipientIdList, List<Long> reporteeRecipientIdList, Date newStart, Date newEnd) {
        // Reportees are inserted first, in the order given, so they keep that order. Recipients
        // found only by the query follow in ascending order of their latest eventCreated.
        LinkedHashMap<Long, PerformanceAggregateStat> statByReporteeId = new LinkedHashMap<Long, PerformanceAggregateStat>();
        for (Long reporteeId : reporteeRecipientIdList) {
            PerformanceAggregateStat stat = new PerformanceAggregateStat();
            stat.setRecipientId(reporteeId);
            statByReporteeId.put(reporteeId, stat);
        }
        
        String contextClause = createContextClause(contextRecipientIdList);
        String reporteeClause = createReporteeClause(reporteeRecipientIdList);
        
        String queryString;
        // There is one row per recipient, display name, type and organization combination. If a
        // recipient appears with two display names in the range, both rows are read in ascending
        // max(eventCreated) order, so the later one's values win.
        queryString = "select recip.id, stat.displayName, stat.recipientType, "
                + "  recip.organization.id, "
                + "   org.name, "
                + "  max(stat.eventCreated) from RecipientResponseStat stat join stat.recipient as recip "
                + "  join recip.organization as org where stat.eventCreated >= :startDate and stat.eventCreated <= :endDate ";
        queryString += reporteeClause;
        queryString += contextClause;
        queryString += " group by recip.organization.id, org.name, recip.id, stat.displayName, stat.recipientType order by max(stat.eventCreated)";

        Query query = getSession()
                .createQuery(queryString)
                .setParameter("startDate", newStart, TimestampUTCUserType.INSTANCE)
                .setParameter("endDate", newEnd, TimestampUTCUserType.INSTANCE);
        // The parameter binding must follow the same lists used for the clauses above, or named
        // parameters will be missing or unused.
        addContextParameters(query, contextRecipientIdList);
        addReporteeParameters(query, reporteeRecipientIdList);

        List<Object[]> list = HibernateCastUtil.<Object[]> list(query);
        for (Object[] values : list) {
            Long id = (Long) values[0];
            PerformanceAggregateStat stat = statByReporteeId.get(id);
            // A missing entry can only occur when no reportee list was given, because the reportee
            // clause limits rows to the listed ids.
            if (stat == null) {
                assert reporteeRecipientIdList.isEmpty();
                stat = new PerformanceAggregateStat();
                stat.setRecipientId(id);
                statByReporteeId.put(id, stat);
            }
            stat.setDisplayName((String) values[1]);
            stat.setRecipientType((String) values[2]);
            stat.setOrgId((Long) values[3]);
            stat.setOrgName((String) values[4]);
            statByReporteeId.put(id, stat);
        }

        // Reportees with no stat rows in the range get their display name, organization id and
        // category name from the recipient entity itself.
        for (Long reporteeId : reporteeRecipientIdList) {
            PerformanceAggregateStat stat = statByReporteeId.get(reporteeId);
            if (StringUtility.isEmptyString(stat.getDisplayName())) {
                Recipient r = (Recipient) getSession().get(RecipientImpl.class, reporteeId);
                stat.setDisplayName(r.getDisplayName());
                stat.setOrgId(r.getOrganization().getId());
            }
            if (StringUtility.isEmptyString(stat.getRecipientType())) {
                Recipient r = (Recipient) getSession().get(RecipientImpl.class, reporteeId);
                stat.setRecipientType(r.getCategory().getName());
            }
        }
        return statByReporteeId;
    }

    /**
     * An empty list adds no id filter at all, and addReporteeParameters binds nothing in the same
     * case.
     */
    private String createReporteeClause(List<Long> reporteeRecipientIdList) {
        return !reporteeRecipientIdList.isEmpty() ? "  and recip.id in (:recipientList) " : "";
    }

    private void addReporteeParameters(Query query, List<Long> reporteeRecipientIdList) {
        if (!reporteeRecipientIdList.isEmpty()) {
            query.setParameterList("recipientList", reporteeRecipientIdList);
        }
    }

    /**
     * addSubMatch names the outermost level :recipient0. After the reversal, for a context [A, B,
     * C], recipient0 is bound to C, recipient1 to B and recipient2 to A.
     */
    private void addContextParameters(Query query, List<Long> contextRecipientIdList) {
        List<Long> reverseContext = new ArrayList<>(contextRecipientIdList);
        Collections.reverse(reverseContext);
        for (int i = 0; i < reverseContext.size(); i++) {
            Long recipient = reverseContext.get(i);
            query.setParameter("recipient" + i, recipient);
        }
    }

    /**
     * For two ids this yields " and stat.parent in (from RecipientResponseStat p where
     * p.recipient.id = :recipient0 and stat.parent in (from ... :recipient1) ) ".
     */
    private String createContextClause(List<Long> contextRecipientIdList) {
        if(contextRecipientIdList.isEmpty()) return "";
        
        StringBuilder contextClause = new StringBuilder();
        addSubMatch(contextClause, 0, contextRecipientIdList.size());
        return contextClause.toString();
    }

    /**
     * @param fields select expressions following the recipient id
     * @param whereClause
     * @param contextRecipientIdList
     * @param reporteeRecipientIdList list ids of child recipients, or empty to include all child recipients
     * @param statByReporteeId
     * @param stIt
     */
    private void iterate(String fields, String whereClause, List<Long> contextRecipientIdList, List<Long> reporteeRecipientIdList, Date newStart, Date newEnd, Map<Long, PerformanceAggregateStat> statByReporteeId, StatIterator stIt) {
        // The whereClause text must start with "and" because it is appended after the date
        // conditions. Grouping by displayName as well means a recipient with two display names
        // produces two rows, and both are applied to the same entry.
        String queryString = "select recip.id, " 
                + fields + "from RecipientResponseStat stat "
                + "join stat.recipient recip "
                + "where stat.eventCreated >= :startDate and stat.eventCreated <= :endDate "
                + whereClause + " "
                + createContextClause(contextRecipientIdList) 
                + createReporteeClause(reporteeRecipientIdList)
                + " group by recip.id, stat.displayName ";

        Query query = getSession()
                .createQuery(queryString)
                .setParameter("startDate", newStart, TimestampUTCUserType.INSTANCE)
                .setParameter("endDate", newEnd, TimestampUTCUserType.INSTANCE);
        addContextParameters(query, contextRecipientIdList);
        addReporteeParameters(query, reporteeRecipientIdList);

        // Relies on addRecipientUIData having created an entry for every recipient these filters
        // return. values[0] is a Long, matching the map keys.
        for (Object element : query.list()) {
            Object[] values = (Object[]) element;
            PerformanceAggregateStat stat = statByReporteeId.get(values[0]);
            assert stat != null;
            stIt.iterate(stat, values);
        }
    }

    /**
     * Callback used by iterate. values[0] is the recipient id and the remaining slots follow the
     * order of the selected fields.
     */
    private interface StatIterator {
        void iterate(PerformanceAggregateStat stat, Object[] values);
    }

    
    /**
     * Returns one average response time in minutes per DAYS or WEEKS period, starting at
     * startDate, with null for periods that have no events.
     */
    @Override
    public List<Double> retrieveTrend(List<Long> contextRecipientIdList, Long reporteeRecipientId, Date startDate, Date endDate, TimeUnit resolution) {
        if (reporteeRecipientId == null) {
            throw new IllegalArgumentException("Reportee cannot be empty");
        }

        if (resolution == null || !(resolution == TimeUnit.DAYS || resolution == TimeUnit.WEEKS)) {
            throw new IllegalArgumentException("Resolution must be DAYS or WEEKS");
        }
        long advanceMs = resolution == TimeUnit.DAYS ? MS_PER_DAY : MS_PER_WEEK;

        Query query = createTrendQuery(contextRecipientIdList, reporteeRecipientId)
                .setParameter("startDate", startDate, TimestampUTCUserType.INSTANCE)
                .setParameter("endDate", endDate, TimestampUTCUserType.INSTANCE);
        // Rows arrive ordered by eventCreated, and the bucketing below depends on that order to
        // close periods one by one.
        Iterator<Object[]> statsIt = HibernateCastUtil.<Object[]> iterate(query);

        List<Double> averagePerDay = new ArrayList<Double>();

        // start at the start date, advance one resolution period for every iteration
        Date currentDate = (Date) startDate.clone();

        double currentTotal = 0;
        int itemCountForDay = 0;
        while (statsIt.hasNext()) {
            Object[] stat = statsIt.next();
            Date eventCreated = (Date) stat[0];
            // stat[1] is responseReceived and stat[2] is firstScheduled, so this is the response
            // delay in milliseconds.
            long timeToRespondInMs = ((Date) stat[1]).getTime() - ((Date) stat[2]).getTime();
            double timeToRespondInMins = (double) timeToRespondInMs / 60000.0;

            // Close the period(s) ending before this event
            while (new Date(currentDate.getTime() + advanceMs - 1).before(eventCreated)) {
                // add the average for the period, or null if it had no events
                addAverage(averagePerDay, currentTotal, itemCountForDay);
                // A period covers start + i * advanceMs up to one millisecond before the next
                // period, and it is closed once its last millisecond is earlier than the event.
                currentTotal = 0;
                itemCountForDay = 0;
                currentDate.setTime(currentDate.getTime() + advanceMs);
            }
            // Example with DAYS, start at day 1 midnight, and events at day 1 10:00 (5 min) and
            // day 3 09:00 (15 min). The second event closes day 1 with 5.0 and day 2 with null,
            // then adds 15 to day 3.
            currentTotal += timeToRespondInMins;
            itemCountForDay++;
        }
        // Closes the period that holds the last event. When there are no rows, this adds a single
        // null for the first period.
        addAverage(averagePerDay, currentTotal, itemCountForDay);
        
        // after last event, fill in the rest with null
        while(new Date(currentDate.getTime() + advanceMs - 1).before(endDate)) {
            // Continuing the example with endDate at day 5 noon: days 3 and 4 end before it and
            // get null, while day 5 does not, so the result is [5.0, null, 15.0, null, null].
            averagePerDay.add(null);
            currentDate.setTime(currentDate.getTime() + advanceMs);
        }
        
        return averagePerDay;
    }

    /**
     * Selects only rows that have a response, for a single recipient, in creation order.
     */
    private Query createTrendQuery(List<Long> contextRecipientIdList, Long reporteeRecipientId) {
        String contextClause = createContextClause(contextRecipientIdList);
        Query query = getSession().createQuery(
                "select stat.eventCreated, stat.responseReceived, stat.firstScheduled from RecipientResponseStat stat where stat.eventCreated >= :startDate and stat.eventCreated <= :endDate "
                        + " and stat.responseReceived != null "
                        + " and stat.recipient.id = :reportee "
                        + contextClause
                        + "order by eventCreated ");
        query.setParameter("reportee", reporteeRecipientId);
        addContextParameters(query, contextRecipientIdList);
        return query;
    }

    /**
     * Each call appends its opener, recurses, then appends its closing parenthesis, so every
     * deeper level sits inside the previous subquery and the parentheses balance.
     */
    private void addSubMatch(StringBuilder chainHQL, int index, int size) {
        if (index < size) {
            chainHQL.append(" and stat.parent in (from RecipientResponseStat p where p.recipient.id = :recipient").append(index);
            addSubMatch(chainHQL, index + 1, size);
            chainHQL.append(") ");
        }
    }

    /**
     * Null marks a period with no events, so it is kept distinct from an average of 0.0.
     */
    private void addAverage(List<Double> averagePerDay, double currentTotal, int itemCountForDay) {
        if (itemCountForDay > 0) {
            averagePerDay.add(currentTotal / itemCountForDay);
        }
        else {
            averagePerDay.add(null);
        }
    }

    /**
     * Returns every stat row for the recipient, with no date filter.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<RecipientResponseStat> getStatisticsForRecipient(long recipientId) {
        Query query = getSession()
                .createQuery(GET_RECIPIENT_RESPONSE_STATS_FOR_RECIPIENT);
        query.setParameter("recipientId", recipientId);

        return HibernateCastUtil.<RecipientResponseStat> list(query);
    }

    private static final String GET_RECIPIENT_RESPONSE_STATS_FOR_RECIPIENT = "from com.mitebex.apex.model.RecipientResponseStat rrs where rrs.recipient.id = :recipientId";
}
