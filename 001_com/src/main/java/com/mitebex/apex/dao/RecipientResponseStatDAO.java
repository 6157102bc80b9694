package com.mitebex.apex.dao;

import com.mitebex.apex.model.RecipientResponseStat;
import com.mitebex.apex.model.reports.PerformanceAggregateStat;
import com.quabelor.utility.TimeUnit;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Data access for response statistics used in performance reports.
 */
public interface RecipientResponseStatDAO {
    /**
     * Cap on rows returned by statistics queries.
     */
    int MAX_RESULTS = 1000;
    /**
     * Returns the response percentage trend within the time range.
     *
     * @param person_ids the list of person IDs
     * @param group_ids the group ID
     * @param from the start date
     * @param to the end date
     * @return a list containing only the response percentage
     */
    List<Double> retrieveTrend(List<Long> person_ids, Long group_ids, Date from, Date to, TimeUnit timeUnit);

    /**
     *  Returns the performance statistics for the given person IDs and group IDs and from-to range.
     *
     * @param person_ids
     * @param group_ids
     * @param from
     * @param to
     * @return
     */
    Collection<PerformanceAggregateStat> retrievePerformanceStats(List<Long> person_ids,
                                                                      List<Long> group_ids, Date from, Date to);

    List<RecipientResponseStat> getStatisticsForRecipient(long personId);
}
