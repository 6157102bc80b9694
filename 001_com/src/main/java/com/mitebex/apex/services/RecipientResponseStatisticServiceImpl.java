/*
 * A read-only statistics service that hands every request unchanged to a RecipientResponseStatDAO
 * and returns the DAO's result as it is; the DAO must be injected through the setter before either
 * query runs.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.dao.RecipientResponseStatDAO;
import com.mitebex.apex.model.reports.PerformanceAggregateStat;
import com.mitebex.apex.services.view.RecipientResponseStatisticService;
import com.quabelor.utility.TimeUnit;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public class RecipientResponseStatisticServiceImpl implements RecipientResponseStatisticService
{
    private RecipientResponseStatDAO recipientResponseStatDAO;

    public RecipientResponseStatDAO getRecipientResponseStatDAO()
    {
        return recipientResponseStatDAO;
    }

    public void setRecipientResponseStatDAO(
        RecipientResponseStatDAO recipientResponseStatDAO)
    {
        this.recipientResponseStatDAO = recipientResponseStatDAO;
    }

    /**
     * Takes a single reportee and a time-unit resolution and returns a list of doubles, while
     * retrievePerformanceStats takes a list of reportees and no resolution.
     */
    public List<Double> retrieveTrend(List<Long> contextRecipientIdList,
                                      Long reporteeRecipientId, Date startDate, Date endDate,
                                      TimeUnit resolution)
    {
        return recipientResponseStatDAO.retrieveTrend(contextRecipientIdList, reporteeRecipientId, startDate, endDate, resolution);
    }

    public Collection<PerformanceAggregateStat> retrievePerformanceStats(
        List<Long> contextRecipientIdList, List<Long> reporteeRecipientIdList, Date startDate,
        Date endDate)
    {
        return recipientResponseStatDAO.retrievePerformanceStats(contextRecipientIdList, reporteeRecipientIdList, startDate, endDate);
    }

}
